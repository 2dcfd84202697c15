package com.alviro.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class should be used instead of manual {@link android.util.Log} use.
 */
class Logger {

  private static final int ENTRY_MAX_LENGTH = 1000;

  private static final String TAG = "AlviRo";

  public static boolean isLoggable(int level) {
    return Log.isLoggable(Logger.TAG, level);
  }

  /**
   * Same as {@link Log.v}. Messages longer than the maximum entry length are split into several entries.
   * 
   * @param scope is {@link Object} which calls this method
   * @param msg is {@link String} which contains a message
   * @return value specified in {@link Log}
   */
  public static int v(Object scope, String msg) {
    int retVal = 0;

    // Only the message length is checked; the scope prefix is not counted, so a single entry can
    // be up to the prefix length longer.
    if (msg.length() <= ENTRY_MAX_LENGTH) {
      retVal = Log.v(TAG, formatMessage(scope, msg));
    } else {
      for (String subMsg : formatLongMessage(scope, msg)) {
        // For a split message the return value is the sum of the per-entry results.
        retVal += Log.v(TAG, subMsg);
      }
    }

    return retVal;
  }

  /**
   * Same as {@link Log.v}.
   * 
   * @return value specified in {@link Log}
   */
  public static int v(Object scope, String msg, Throwable t) {
    return Log.v(TAG, formatMessage(scope, msg), t);
  }

  /**
   * Same as {@link Log.d}. Messages longer than the maximum entry length are split into several entries.
   * 
   * @return value specified in {@link Log}
   */
  public static int d(Object scope, String msg) {
    int retVal = 0;

    if (msg.length() <= ENTRY_MAX_LENGTH) {
      retVal = Log.d(TAG, formatMessage(scope, msg));
    } else {
      for (String subMsg : formatLongMessage(scope, msg)) {
        retVal += Log.d(TAG, subMsg);
      }
    }

    return retVal;
  }

  /**
   * Same as {@link Log.d}.
   * 
   * @return value specified in {@link Log}
   */
  public static int d(Object scope, String msg, Throwable t) {
    return Log.d(TAG, formatMessage(scope, msg), t);
  }

  /**
   * Same as {@link Log.i}.
   * 
   * @return value specified in {@link Log}
   */
  public static int i(Object scope, String msg) {
    return Log.i(TAG, formatMessage(scope, msg));
  }

  /**
   * Same as {@link Log.i}.
   * 
   * @return value specified in {@link Log}
   */
  public static int i(Object scope, String msg, Throwable t) {
    return Log.i(TAG, formatMessage(scope, msg), t);
  }

  /**
   * Same as {@link Log.w}.
   * 
   * @return value specified in {@link Log}
   */
  public static int w(Object scope, String msg) {
    return Log.w(TAG, formatMessage(scope, msg));
  }

  /**
   * Same as {@link Log.w}.
   * 
   * @return value specified in {@link Log}
   */
  public static int w(Object scope, String msg, Throwable t) {
    return Log.w(TAG, formatMessage(scope, msg), t);
  }

  /**
   * Same as {@link Log.e}.
   * 
   * @return value specified in {@link Log}
   */
  public static int e(Object scope, String msg) {
    return Log.e(TAG, formatMessage(scope, msg));
  }

  /**
   * Same as {@link Log.e}.
   * 
   * @return value specified in {@link Log}
   */
  public static int e(Object scope, String msg, Throwable t) {
    return Log.e(TAG, formatMessage(scope, msg), t);
  }

  /**
   * Same as {@link Log.wtf}.
   * 
   * @return value specified in {@link Log}
   */
  public static int wtf(Object scope, String msg) {
    return Log.wtf(TAG, formatMessage(scope, msg));
  }

  /**
   * Same as {@link Log.wtf}.
   * 
   * @return value specified in {@link Log}
   */
  public static int wtf(Object scope, String msg, Throwable t) {
    return Log.wtf(TAG, formatMessage(scope, msg), t);
  }

  /**
   * Same as {@link Log.println}.
   * 
   * @return value specified in {@link Log}
   */
  public static int println(int priority, Object scope, String msg) {
    return Log.println(priority, TAG, formatMessage(scope, msg));
  }

  /**
   * Formats message, prepending log-scope.
   */
  private static String formatMessage(Object scope, String msg) {
    // Passing a Class logs that class's own simple name, so static code can pass X.class as the
    // scope.
    String scopeName = "Unknown";

    if (scope != null) {
      if (scope instanceof Class<?>) {
        scopeName = ((Class<?>)scope).getSimpleName();
      } else {
        scopeName = scope.getClass().getSimpleName();
      }
    }

    return scopeName + ": " + msg;
  }

  /**
   * The first entry holds only the scope name; the chunks that follow carry no prefix.
   */
  private static List<String> formatLongMessage(Object scope, String msg) {
    String scopeName = formatContextName(scope);
    List<String> retVal = new ArrayList<String>();
    retVal.add(0, scopeName);

    splitString(retVal, msg, ENTRY_MAX_LENGTH);

    return retVal;
  }

  private static String formatContextName(Object scope) {
    String scopeName = "Unknown";

    if (scope != null) {
      if (scope instanceof Class<?>) {
        scopeName = ((Class<?>)scope).getSimpleName();
      } else {
        scopeName = scope.getClass().getSimpleName();
      }
    }

    return scopeName;
  }

  // Splits the string at spaces into chunks of at most entryMaxLength characters and appends them to the list.
  private static List<String> splitString(List<String> entries, String str, int entryMaxLength) {
    // Spaces are returned as tokens too, so the token lengths add up to the whole string and the
    // substrings cover every character.
    StringTokenizer tokens = new StringTokenizer(str, " ", true);
    int currentChunkLength = 0;
    int beginPosition = 0;

    while (tokens.hasMoreTokens()) {
      String nextToken = tokens.nextToken();

      // Chunks close before the token that would exceed the limit. With a limit of 10, "aaaa bbbb
      // cccc" gives "aaaa bbbb " and "cccc". A single token longer than the limit is never cut, so
      // its chunk exceeds the limit.
      if (nextToken.length() + currentChunkLength > entryMaxLength) {
        entries.add(str.substring(beginPosition, currentChunkLength + beginPosition));
        beginPosition = beginPosition + currentChunkLength;
        currentChunkLength = 0;
      }

      currentChunkLength += nextToken.length();
    }

    if (currentChunkLength != 0) {
      entries.add(str.substring(beginPosition, currentChunkLength + beginPosition));
    }

    return entries;
  }

}
