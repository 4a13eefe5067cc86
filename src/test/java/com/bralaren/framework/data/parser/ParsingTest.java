/*
 * Tests the parsing helpers. PostListParser reads the app's JSON answer into PostEntity objects. A
 * BaseJsonParser subclass shows how objects, arrays and collections are filled from public fields,
 * converting values between strings and numbers. An XmlParser subclass reads nodes and attributes
 * from markup given as a string or a stream. Failed, incomplete, unparseable or null input gives
 * empty results, a null value or a not-ok status rather than an exception.
 */
package com.bralaren.framework.data.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.parser.PostListParser;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

	public static class Point {
		/**
		 * Public fields are filled from JSON keys of the same name, including a nested object and
		 * a primitive array.
		 */
		public int x;
		public String name;
		public long[] path;
		public Point next;
	}

	/** The generic helpers as a subclass reaches them. */
	static class PointParser extends BaseJsonParser<Point> {
		public Point parseData(String data) {
			return parseObject(data, Point.class);
		}
	}

	static class Feed extends XmlParser {
		Feed(Object source) {
			// Passes the source straight to XmlParser, which may be a String, an InputStream or
			// null in these tests.
			super(source);
		}
	}

	@Test
	public void theAppsListParserReadsPostsThroughTheJsonHelpers() {
		PostListParser parser = new PostListParser();
		// The ids and "agree" are JSON strings, "city" is null, and "image" and the sb count are
		// absent, which the assertions below map to null and zero.
		ArrayList<PostEntity> posts = parser.parseData("{\"errorcode\":\"0\",\"errormsg\":\"\",\"result\":{\"post_list\":["
				+ "{\"post_id\":\"7\",\"content\":\"hi\",\"uid\":\"u1\",\"publish_time\":1700000000,\"count\":3,\"lat\":31.25,\"lng\":121.5,\"city\":null,\"agree\":\"4\"}]}}");

		assertTrue(parser.getIsOk());
		assertEquals("0", parser.getCode());
		assertEquals(1, posts.size());
		PostEntity post = posts.get(0);
		assertEquals("7", post.id);
		assertEquals("hi", post.content);
		assertEquals(1700000000L, post.time);
		assertEquals(3, post.comment);
		// The JSON key "lng" arrives in the field lon.
		assertEquals(121.5, post.lon, 0);
		// The string "4" becomes the number 4.
		assertEquals(4, post.agreeNumber);
		assertNull(post.city);
		assertNull(post.image);
		assertEquals(0, post.sbNumber);
	}

	@Test
	public void failedMissingAndBrokenAnswersGiveNoPostsAndNotOk() {
		PostListParser parser = new PostListParser();
		// A non-zero errorcode gives an empty list, not ok, and the errormsg as the message.
		assertEquals(0, parser.parseData("{\"errorcode\":\"1\",\"errormsg\":\"no user\",\"result\":{}}").size());
		assertFalse(parser.getIsOk());
		assertEquals("no user", parser.getMessage());

		// Without an errorcode, a well-formed list is still not ok, and the code is null.
		assertEquals(0, parser.parseData("{\"result\":{\"post_list\":[]}}").size());
		assertFalse(parser.getIsOk());
		assertNull(parser.getCode());

		// Text that is not JSON gives an empty list instead of throwing.
		assertEquals(0, parser.parseData("<html>502</html>").size());
		assertFalse(parser.getIsOk());
	}

	@Test
	public void objectsArraysAndCollectionsAreBuiltFromPublicFields() {
		// The string "5" becomes an int, the number 7 becomes "7", the "unknown" key is skipped,
		// and next.next stays null because the JSON has no such key.
		Point p = new PointParser().parseData("{\"x\":\"5\",\"name\":7,\"path\":[1,2],\"next\":{\"x\":9},\"unknown\":1}");
		assertEquals(5, p.x);
		assertEquals("7", p.name);
		assertArrayEquals(new long[] { 1, 2 }, p.path);
		assertEquals(9, p.next.x);
		assertNull(p.next.next);

		PointParser parser = new PointParser();
		Point[] points = parser.parseArray("[{\"x\":1},{\"x\":2}]", Point.class);
		assertEquals(2, points[1].x);
		// The collection is created as the class asked for, and the string "4" becomes the Integer
		// 4.
		Collection<Integer> numbers = parser.parseCollection("[3,\"4\"]", LinkedList.class, Integer.class);
		assertTrue(numbers instanceof LinkedList);
		assertEquals("[3, 4]", numbers.toString());
		// Unparseable input gives null.
		assertNull(parser.parseObject("not json", Point.class));
	}

	@Test
	public void xmlIsReadFromTextOrStreamAndAnythingElseReadsAsEmpty() throws Exception {
		String xml = "<root><title>News</title><item id=\"1\">a</item><item id=\"2\">b</item></root>";
		Feed feed = new Feed(xml);
		assertEquals("News", feed.getNodeValue("title"));
		assertEquals(2, feed.getNodeList("item").getLength());
		assertEquals("2", feed.getNodeAttr((Element) feed.getNodeList("item").item(1), "id"));
		// An attribute the element lacks reads as null.
		assertNull(feed.getNodeAttr((Element) feed.getNodeList("item").item(1), "name"));

		Feed stream = new Feed(new ByteArrayInputStream("<feed><title>S</title></feed>".getBytes(StandardCharsets.UTF_8)));
		assertEquals("S", stream.getNodeValue("title"));

		assertNull(new Feed("<feed><title>S</title></feed>").getNodeValue("title"));
		// Truncated markup gives null instead of an exception.
		assertNull(new Feed("<root><title>").getNodeValue("title"));
		// A null source gives a node list with no items.
		assertNull(new Feed(null).getNodeList("item").item(0));
	}
}
