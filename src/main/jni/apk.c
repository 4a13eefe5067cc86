/*
 * libapk: JNI for com.bralaren.framework.jni.Apk.
 * apkDiffNative writes a patch in the bsdiff 4.x format ("BSDIFF40" header, then bzip2-compressed
 * control, diff and extra blocks), so Debian's bspatch can apply it; apkPatchNative applies one.
 * Both return 0 on success and -1 on any error.
 */
#define _GNU_SOURCE
#define _FILE_OFFSET_BITS 64
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>

typedef long long i64;

/* The file's whole content in a malloc'd buffer (one spare byte, so an empty file is not NULL). */
static unsigned char *read_file(const char *path, i64 *size)
{
	FILE *f = fopen(path, "rb");
	unsigned char *buf = NULL;
	if (f == NULL)
		return NULL;
	if (fseeko(f, 0, SEEK_END) == 0 && (*size = ftello(f)) >= 0 && fseeko(f, 0, SEEK_SET) == 0) {
		buf = malloc(*size + 1);
		if (buf != NULL && fread(buf, 1, *size, f) != (size_t)*size) {
			free(buf);
			buf = NULL;
		}
	}
	fclose(f);
	return buf;
}

/* 8-byte little-endian sign-magnitude integers, as in the bsdiff format. */
static void offtout(i64 x, unsigned char *buf)
{
	unsigned long long y = x < 0 ? -x : x;
	int i;
	for (i = 0; i < 8; i++, y >>= 8)
		buf[i] = y & 0xff;
	if (x < 0)
		buf[7] |= 0x80;
}

static i64 offtin(const unsigned char *buf)
{
	i64 y = buf[7] & 0x7f;
	int i;
	for (i = 6; i >= 0; i--)
		y = y * 256 + buf[i];
	return (buf[7] & 0x80) ? -y : y;
}

/* ---------------------------------------------------------------- diff */

struct sort_ctx {
	const i64 *rank;
	i64 h, n;
};

/* Orders suffixes by (rank of the first h bytes, rank of the next h bytes); past the end is lowest. */
static int cmp_suffix(const void *pa, const void *pb, void *arg)
{
	const struct sort_ctx *c = arg;
	i64 a = *(const i64 *)pa, b = *(const i64 *)pb, ra, rb;
	if (c->rank[a] != c->rank[b])
		return c->rank[a] < c->rank[b] ? -1 : 1;
	ra = a + c->h < c->n ? c->rank[a + c->h] : -1;
	rb = b + c->h < c->n ? c->rank[b + c->h] : -1;
	return ra < rb ? -1 : (ra > rb ? 1 : 0);
}

/*
 * Suffix array of old by prefix doubling. I[0] is the empty suffix (oldsize), I[1..oldsize] the
 * others in order, as the search below expects. rank[x] is the start, in sa, of the group of
 * suffixes that share x's first h bytes; each round only groups of more than one are sorted.
 */
static i64 *suffix_sort(const unsigned char *old, i64 n)
{
	i64 *I = malloc((n + 1) * sizeof(i64)), *rank = malloc((n + 1) * sizeof(i64));
	i64 *tmp = malloc((n + 1) * sizeof(i64)), *sa, i, j, start[257] = { 0 };
	int open = 1;
	struct sort_ctx c;
	if (I == NULL || rank == NULL || tmp == NULL) {
		free(I); free(rank); free(tmp);
		return NULL;
	}
	I[0] = n;
	sa = I + 1;
	/* h = 1: bucket by the first byte */
	for (i = 0; i < n; i++)
		start[old[i] + 1]++;
	for (i = 1; i < 257; i++)
		start[i] += start[i - 1];
	for (i = 0; i < n; i++)
		rank[i] = start[old[i]];
	for (i = 0; i < n; i++)
		sa[start[old[i]]++] = i;
	c.rank = rank;
	c.n = n;
	for (c.h = 1; open; c.h *= 2) {
		open = 0;
		for (i = 0; i < n; i = j) {
			for (j = i + 1; j < n && rank[sa[j]] == rank[sa[i]]; j++)
				;
			if (j - i > 1)
				qsort_r(sa + i, j - i, sizeof(i64), cmp_suffix, &c);
		}
		for (i = 0; i < n; i++) {
			tmp[sa[i]] = i > 0 && cmp_suffix(&sa[i - 1], &sa[i], &c) == 0 ? tmp[sa[i - 1]] : i;
			if (i > 0 && tmp[sa[i]] != i)
				open = 1;
		}
		memcpy(rank, tmp, n * sizeof(i64));
	}
	free(rank);
	free(tmp);
	return I;
}

static i64 matchlen(const unsigned char *a, i64 alen, const unsigned char *b, i64 blen)
{
	i64 i;
	for (i = 0; i < alen && i < blen; i++)
		if (a[i] != b[i])
			break;
	return i;
}

/* Longest match of new in old, by binary search over the sorted suffixes I[st..en]. */
static i64 search(const i64 *I, const unsigned char *old, i64 oldsize,
		const unsigned char *new, i64 newsize, i64 st, i64 en, i64 *pos)
{
	i64 x, y;
	while (en - st >= 2) {
		x = st + (en - st) / 2;
		y = oldsize - I[x] < newsize ? oldsize - I[x] : newsize;
		if (memcmp(old + I[x], new, y) < 0)
			st = x;
		else
			en = x;
	}
	x = matchlen(old + I[st], oldsize - I[st], new, newsize);
	y = matchlen(old + I[en], oldsize - I[en], new, newsize);
	*pos = x > y ? I[st] : I[en];
	return x > y ? x : y;
}

/* Appends one bzip2-compressed block to f. */
static int write_block(FILE *f, const unsigned char *data, i64 len)
{
	int bzerr;
	BZFILE *bz = BZ2_bzWriteOpen(&bzerr, f, 9, 0, 0);
	if (bz == NULL)
		return -1;
	while (len > 0 && bzerr == BZ_OK) {
		int n = len > (1 << 30) ? (1 << 30) : (int)len;
		BZ2_bzWrite(&bzerr, bz, (void *)data, n);
		data += n;
		len -= n;
	}
	if (bzerr != BZ_OK) {
		BZ2_bzWriteClose(&bzerr, bz, 1, NULL, NULL);
		return -1;
	}
	BZ2_bzWriteClose(&bzerr, bz, 0, NULL, NULL);
	return bzerr == BZ_OK ? 0 : -1;
}

static int bsdiff(const char *oldpath, const char *newpath, const char *patchpath)
{
	i64 oldsize = 0, newsize = 0, *I = NULL;
	unsigned char *old = read_file(oldpath, &oldsize), *new = read_file(newpath, &newsize);
	unsigned char *db = NULL, *eb = NULL, *ctrl = NULL, header[32];
	i64 dblen = 0, eblen = 0, ctrllen = 0, ctrlcap = 0, pos1, pos2;
	i64 scan = 0, len = 0, pos = 0, lastscan = 0, lastpos = 0, lastoffset = 0;
	i64 oldscore, scsc, s, Sf, lenf, Sb, lenb, overlap, Ss, lens, i;
	FILE *f = NULL;
	int ret = -1;

	if (old == NULL || new == NULL)
		goto out;
	I = suffix_sort(old, oldsize);
	db = malloc(newsize + 1);
	eb = malloc(newsize + 1);
	if (I == NULL || db == NULL || eb == NULL)
		goto out;

	/* Each step copies lenf bytes as differences from old, then adds extra bytes, then moves in old. */
	while (scan < newsize) {
		oldscore = 0;
		for (scsc = scan += len; scan < newsize; scan++) {
			len = search(I, old, oldsize, new + scan, newsize - scan, 0, oldsize, &pos);
			for (; scsc < scan + len; scsc++)
				if (scsc + lastoffset < oldsize && old[scsc + lastoffset] == new[scsc])
					oldscore++;
			if ((len == oldscore && len != 0) || len > oldscore + 8)
				break;
			if (scan + lastoffset < oldsize && old[scan + lastoffset] == new[scan])
				oldscore--;
		}
		if (len == oldscore && scan != newsize)
			continue;

		/* extend the previous match forward and this one backward, where most bytes agree */
		s = 0; Sf = 0; lenf = 0;
		for (i = 0; lastscan + i < scan && lastpos + i < oldsize;) {
			if (old[lastpos + i] == new[lastscan + i])
				s++;
			i++;
			if (s * 2 - i > Sf * 2 - lenf) {
				Sf = s;
				lenf = i;
			}
		}
		lenb = 0;
		if (scan < newsize) {
			s = 0; Sb = 0;
			for (i = 1; scan >= lastscan + i && pos >= i; i++) {
				if (old[pos - i] == new[scan - i])
					s++;
				if (s * 2 - i > Sb * 2 - lenb) {
					Sb = s;
					lenb = i;
				}
			}
		}
		if (lastscan + lenf > scan - lenb) {
			overlap = (lastscan + lenf) - (scan - lenb);
			s = 0; Ss = 0; lens = 0;
			for (i = 0; i < overlap; i++) {
				if (new[lastscan + lenf - overlap + i] == old[lastpos + lenf - overlap + i])
					s++;
				if (new[scan - lenb + i] == old[pos - lenb + i])
					s--;
				if (s > Ss) {
					Ss = s;
					lens = i + 1;
				}
			}
			lenf += lens - overlap;
			lenb -= lens;
		}

		for (i = 0; i < lenf; i++)
			db[dblen + i] = new[lastscan + i] - old[lastpos + i];
		for (i = 0; i < (scan - lenb) - (lastscan + lenf); i++)
			eb[eblen + i] = new[lastscan + lenf + i];
		dblen += lenf;
		eblen += (scan - lenb) - (lastscan + lenf);

		if (ctrllen + 24 > ctrlcap) {
			unsigned char *p = realloc(ctrl, ctrlcap = ctrlcap * 2 + 24 * 256);
			if (p == NULL)
				goto out;
			ctrl = p;
		}
		offtout(lenf, ctrl + ctrllen);
		offtout((scan - lenb) - (lastscan + lenf), ctrl + ctrllen + 8);
		offtout((pos - lenb) - (lastpos + lenf), ctrl + ctrllen + 16);
		ctrllen += 24;

		lastscan = scan - lenb;
		lastpos = pos - lenb;
		lastoffset = pos - scan;
	}

	/* header: magic, compressed control length, compressed diff length, new size */
	f = fopen(patchpath, "wb");
	if (f == NULL)
		goto out;
	memcpy(header, "BSDIFF40", 8);
	offtout(0, header + 8);
	offtout(0, header + 16);
	offtout(newsize, header + 24);
	if (fwrite(header, 32, 1, f) != 1 || write_block(f, ctrl, ctrllen) != 0
			|| (pos1 = ftello(f)) < 0 || write_block(f, db, dblen) != 0
			|| (pos2 = ftello(f)) < 0 || write_block(f, eb, eblen) != 0)
		goto out;
	offtout(pos1 - 32, header + 8);
	offtout(pos2 - pos1, header + 16);
	if (fseeko(f, 0, SEEK_SET) != 0 || fwrite(header, 32, 1, f) != 1)
		goto out;
	ret = 0;
out:
	if (f != NULL && fclose(f) != 0)
		ret = -1;
	free(old); free(new); free(I); free(db); free(eb); free(ctrl);
	return ret;
}

/* ---------------------------------------------------------------- patch */

/* Reads exactly len bytes from a bzip2 stream. */
static int read_block(BZFILE *bz, unsigned char *buf, i64 len)
{
	int bzerr, n;
	while (len > 0) {
		n = BZ2_bzRead(&bzerr, bz, buf, len > (1 << 30) ? (1 << 30) : (int)len);
		if ((bzerr != BZ_OK && bzerr != BZ_STREAM_END) || n <= 0)
			return -1;
		buf += n;
		len -= n;
	}
	return 0;
}

/* Opens a bzip2 stream on path at offset. */
static BZFILE *open_block(const char *path, i64 offset, FILE **f)
{
	int bzerr;
	BZFILE *bz = NULL;
	*f = fopen(path, "rb");
	if (*f != NULL && fseeko(*f, offset, SEEK_SET) == 0)
		bz = BZ2_bzReadOpen(&bzerr, *f, 0, 0, NULL, 0);
	return bz;
}

static int bspatch(const char *oldpath, const char *patchpath, const char *newpath)
{
	i64 oldsize = 0, newsize, ctrllen, datalen, oldpos = 0, newpos = 0, ctrl[3], i;
	unsigned char *old = NULL, *new = NULL, header[32], buf[8];
	FILE *f, *cf = NULL, *df = NULL, *ef = NULL;
	BZFILE *cbz = NULL, *dbz = NULL, *ebz = NULL;
	int bzerr, ret = -1;

	f = fopen(patchpath, "rb");
	if (f == NULL)
		return -1;
	if (fread(header, 1, 32, f) != 32 || memcmp(header, "BSDIFF40", 8) != 0) {
		fclose(f);
		return -1;
	}
	fclose(f);
	ctrllen = offtin(header + 8);
	datalen = offtin(header + 16);
	newsize = offtin(header + 24);
	if (ctrllen < 0 || datalen < 0 || newsize < 0)
		return -1;

	cbz = open_block(patchpath, 32, &cf);
	dbz = open_block(patchpath, 32 + ctrllen, &df);
	ebz = open_block(patchpath, 32 + ctrllen + datalen, &ef);
	old = read_file(oldpath, &oldsize);
	new = malloc(newsize + 1);
	if (cbz == NULL || dbz == NULL || ebz == NULL || old == NULL || new == NULL)
		goto out;

	while (newpos < newsize) {
		for (i = 0; i < 3; i++) {
			if (read_block(cbz, buf, 8) != 0)
				goto out;
			ctrl[i] = offtin(buf);
		}
		/* ctrl[0] diff bytes added to old, ctrl[1] extra bytes, then old moves by ctrl[2] */
		if (ctrl[0] < 0 || ctrl[1] < 0 || ctrl[0] > newsize - newpos
				|| read_block(dbz, new + newpos, ctrl[0]) != 0)
			goto out;
		for (i = 0; i < ctrl[0]; i++)
			if (oldpos + i >= 0 && oldpos + i < oldsize)
				new[newpos + i] += old[oldpos + i];
		newpos += ctrl[0];
		oldpos += ctrl[0];
		if (ctrl[1] > newsize - newpos || read_block(ebz, new + newpos, ctrl[1]) != 0)
			goto out;
		newpos += ctrl[1];
		oldpos += ctrl[2];
	}

	f = fopen(newpath, "wb");
	if (f == NULL)
		goto out;
	ret = fwrite(new, 1, newsize, f) == (size_t)newsize ? 0 : -1;
	if (fclose(f) != 0)
		ret = -1;
out:
	if (cbz != NULL) BZ2_bzReadClose(&bzerr, cbz);
	if (dbz != NULL) BZ2_bzReadClose(&bzerr, dbz);
	if (ebz != NULL) BZ2_bzReadClose(&bzerr, ebz);
	if (cf != NULL) fclose(cf);
	if (df != NULL) fclose(df);
	if (ef != NULL) fclose(ef);
	free(old);
	free(new);
	return ret;
}

/* ---------------------------------------------------------------- JNI */

typedef int (*apk_op)(const char *, const char *, const char *);

static jint call3(JNIEnv *env, apk_op op, jstring a, jstring b, jstring c)
{
	const char *sa, *sb, *sc;
	jint ret = -1;
	if (a == NULL || b == NULL || c == NULL)
		return -1;
	sa = (*env)->GetStringUTFChars(env, a, NULL);
	sb = (*env)->GetStringUTFChars(env, b, NULL);
	sc = (*env)->GetStringUTFChars(env, c, NULL);
	if (sa != NULL && sb != NULL && sc != NULL)
		ret = op(sa, sb, sc);
	if (sa != NULL) (*env)->ReleaseStringUTFChars(env, a, sa);
	if (sb != NULL) (*env)->ReleaseStringUTFChars(env, b, sb);
	if (sc != NULL) (*env)->ReleaseStringUTFChars(env, c, sc);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_bralaren_framework_jni_Apk_apkDiffNative(JNIEnv *env, jclass cls,
		jstring oldApkPath, jstring newApkPath, jstring patchPath)
{
	return call3(env, bsdiff, oldApkPath, newApkPath, patchPath);
}

JNIEXPORT jint JNICALL Java_com_bralaren_framework_jni_Apk_apkPatchNative(JNIEnv *env, jclass cls,
		jstring apkPath, jstring patchPath, jstring outPath)
{
	return call3(env, bspatch, apkPath, patchPath, outPath);
}
