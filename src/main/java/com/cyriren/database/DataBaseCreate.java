/*
 * Builds the CREATE TABLE IF NOT EXISTS statements for the three tables from the DataBaseTable
 * names. The helper runs them on creation, and the version-2 upgrade runs them again without error
 * because of IF NOT EXISTS.
 */
package com.cyriren.database;

public class DataBaseCreate {

  static String getTableUserCreateSQL() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("CREATE TABLE IF NOT EXISTS ");
    buffer.append(DataBaseTable.TABLE_USER);
    buffer.append(" ( ");
    buffer.append(DataBaseTable.COL_USER_UID);
    buffer.append(" TEXT NOT NULL,");
    buffer.append(DataBaseTable.COL_USER_NAME);
    buffer.append(" TEXT");
    // For t_user the result is "CREATE TABLE IF NOT EXISTS t_user ( uid TEXT NOT NULL,name TEXT)";
    // no key or unique constraint is declared, so uniqueness depends on the adapter's lookup
    // before insert.
    buffer.append(")");
    return buffer.toString();
  }

  static String getTableAgreeCreateSQL() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("CREATE TABLE IF NOT EXISTS ");
    buffer.append(DataBaseTable.TABLE_AGREE);
    buffer.append(" ( ");
    buffer.append(DataBaseTable.COL_AGREE_ID);
    buffer.append(" TEXT NOT NULL");
    buffer.append(")");
    return buffer.toString();
  }

  static String getTableShabiCreateSQL() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("CREATE TABLE IF NOT EXISTS ");
    buffer.append(DataBaseTable.TABLE_SHABI);
    buffer.append(" ( ");
    buffer.append(DataBaseTable.COL_SHABI_ID);
    buffer.append(" TEXT NOT NULL");
    buffer.append(")");
    return buffer.toString();
  }
}
