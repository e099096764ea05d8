// Stand-in for androidx.media3 (not served by any registry here): hands the player its HTTP source.
package androidx.media3.exoplayer.source;

import androidx.media3.datasource.DefaultHttpDataSource;

public final class DefaultMediaSourceFactory {

  /**
   * The player reads this public field directly, while media3 keeps its source factory private.
   */
  public final DefaultHttpDataSource.Factory dataSourceFactory;

  public DefaultMediaSourceFactory(DefaultHttpDataSource.Factory dataSourceFactory) {
    this.dataSourceFactory = dataSourceFactory;
  }
}
