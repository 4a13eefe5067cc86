/*
 * Behaves exactly like PostListParser, reading the same "post_list" array.
 */
package com.cyriren.app.parser;

public class ZhiyinListParser extends PostListParser {

}
