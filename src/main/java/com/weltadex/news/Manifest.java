/*
 * Holds the app's custom permission names as string constants, grouped in a nested permission
 * class.
 */
package com.weltadex.news;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.weltadex.news.permission.C2D_MESSAGE";
    public static final String INTERNAL="com.weltadex.news.permission.INTERNAL";
  }
}
