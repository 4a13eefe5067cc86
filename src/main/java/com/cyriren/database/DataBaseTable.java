/*
 * Table and column name constants shared by the create, upgrade and query code; t_agree and
 * t_shabi both use a column named id.
 */
package com.cyriren.database;

public class DataBaseTable {

  // table user
  public final static String TABLE_USER = "t_user";
  public final static String COL_USER_UID = "uid";
  public final static String COL_USER_NAME = "name";

  // table agree
  public final static String TABLE_AGREE = "t_agree";
  public final static String COL_AGREE_ID = "id";

  // table shabi
  public final static String TABLE_SHABI = "t_shabi";
  public final static String COL_SHABI_ID = "id";
}
