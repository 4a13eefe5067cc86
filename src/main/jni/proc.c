/*
 * libproc: JNI for com.bralaren.framework.jni.Process.
 * monitorProcessNative forks one watcher process (a new one replaces the previous). Once a second
 * it checks:
 *  - uninstall: when apkInstallPath no longer exists, it runs cmds with execvp (cmds[0] is the
 *    program) and so ends;
 *  - isDeamon: when the app process has died, it runs "am broadcast -a deamonReceiverAction" so the
 *    monitor receiver can bring the app back, and ends.
 * It returns the watcher's pid, 0 when there is nothing to watch, -1 on error.
 * destroyProcessNative kills the watcher.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <signal.h>
#include <stdlib.h>
#include <string.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

static pid_t watcher = 0;

static void kill_watcher(void)
{
	if (watcher > 0) {
		kill(watcher, SIGKILL);
		waitpid(watcher, NULL, 0);
		watcher = 0;
	}
}

static void free_argv(char **argv)
{
	int i;
	for (i = 0; argv != NULL && argv[i] != NULL; i++)
		free(argv[i]);
	free(argv);
}

static char *dup_jstring(JNIEnv *env, jstring s)
{
	const char *c;
	char *r;
	if (s == NULL)
		return NULL;
	c = (*env)->GetStringUTFChars(env, s, NULL);
	if (c == NULL)
		return NULL;
	r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

/* NULL-terminated copy of a String[]; NULL for a null or empty array. */
static char **dup_argv(JNIEnv *env, jobjectArray arr)
{
	jsize n, i;
	char **argv;
	if (arr == NULL || (n = (*env)->GetArrayLength(env, arr)) == 0)
		return NULL;
	argv = calloc(n + 1, sizeof(char *));
	for (i = 0; argv != NULL && i < n; i++) {
		jstring s = (jstring)(*env)->GetObjectArrayElement(env, arr, i);
		argv[i] = dup_jstring(env, s);
		(*env)->DeleteLocalRef(env, s);
		if (argv[i] == NULL) {
			free_argv(argv);
			return NULL;
		}
	}
	return argv;
}

/* Runs argv in a new process and waits for it; used for the daemon broadcast. */
static void run_wait(char **argv)
{
	pid_t pid = fork();
	if (pid == 0) {
		execvp(argv[0], argv);
		_exit(127);
	}
	if (pid > 0)
		waitpid(pid, NULL, 0);
}

/* Body of the watcher. Everything it needs was allocated before fork. */
static void watch(pid_t parent, const char *path, char **cmds, char **daemon_cmd)
{
	sigset_t none;
	sigemptyset(&none);
	sigprocmask(SIG_SETMASK, &none, NULL);
	setsid();
	/* do not keep the app's files and sockets open */
	close_range(3, ~0U, 0);
	for (;;) {
		sleep(1);
		if (path != NULL && cmds != NULL && access(path, F_OK) != 0 && errno == ENOENT) {
			execvp(cmds[0], cmds);
			_exit(127);
		}
		if (daemon_cmd != NULL && getppid() != parent) {
			run_wait(daemon_cmd);
			_exit(0);
		}
	}
}

JNIEXPORT jint JNICALL Java_com_bralaren_framework_jni_Process_monitorProcessNative(JNIEnv *env, jclass cls,
		jstring processName, jstring apkInstallPath, jboolean isDeamon, jstring deamonReceiverAction,
		jboolean uninstall, jobjectArray cmds)
{
	char *path = NULL, *action = NULL, **argv = NULL, *daemon_cmd[5] = { "am", "broadcast", "-a", NULL, NULL };
	pid_t parent = getpid(), pid;

	kill_watcher();
	if (uninstall) {
		path = dup_jstring(env, apkInstallPath);
		argv = dup_argv(env, cmds);
	}
	if (isDeamon)
		action = dup_jstring(env, deamonReceiverAction);
	daemon_cmd[3] = action;
	if ((path == NULL || argv == NULL) && action == NULL) {
		free(path);
		free_argv(argv);
		return 0;
	}
	pid = fork();
	if (pid == 0)
		watch(parent, path, argv, action != NULL ? daemon_cmd : NULL);
	free(path);
	free(action);
	free_argv(argv);
	if (pid < 0)
		return -1;
	watcher = pid;
	return pid;
}

JNIEXPORT void JNICALL Java_com_bralaren_framework_jni_Process_destroyProcessNative(JNIEnv *env, jclass cls)
{
	kill_watcher();
}
