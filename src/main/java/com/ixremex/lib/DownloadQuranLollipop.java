/*
 * Declares no members; all behaviour is inherited from DownloadQuranCore.
 */
package com.ixremex.lib;

public class DownloadQuranLollipop extends DownloadQuranCore {
}
