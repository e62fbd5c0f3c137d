/*
 * Lists the states resolveStatus reports for a font's download or install.
 */
package com.torberio.fontsdk.model;

public enum FontStatus
{
  PREPARE, PAUSE, PROCESS, SUCCESS, FAIL, LOCAL, ONLINE, ERROR;
}
