package com.quabevex.tv;

public final class R {
  private R() {}
  public static final class color {
    private color() {}
    public static int dk 													= 0x7f030002;
    public static int focus 													= 0x7f03000a;
    public static int gold 													= 0x7f03000b;
    public static int goldDim 													= 0x7f03000c;
    public static int ivory 													= 0x7f03000d;
    public static int live 													= 0x7f03000e;
    public static int muted 													= 0x7f03000f;
    public static int panel 													= 0x7f030013;
    public static int panel2 													= 0x7f030014;
  }
  public static final class drawable {
    private drawable() {}
    public static int banner 													= 0x7f050000;
    public static int bar_bg 													= 0x7f050001;
    public static int dot_live 													= 0x7f050002;
    public static int panel_bg 													= 0x7f050060;
    public static int panel_bg2 													= 0x7f050061;
    public static int row_bg 													= 0x7f050062;
  }
  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher 													= 0x7f0a0000;
    public static int ic_launcher_round 													= 0x7f0a0001;
  }
  public static final class layout {
    private layout() {}
    public static int activity_main 													= 0x7f090000;
    public static int item_channel 													= 0x7f09000c;
    public static int item_group 													= 0x7f09000d;
  }
  public static final class string {
    private string() {}
    public static int add_playlist 													= 0x7f0c0000;
    public static int add_playlist_help 													= 0x7f0c0001;
    public static int app_name 													= 0x7f0c0002;
    public static int cancel 													= 0x7f0c0003;
    public static int channels 													= 0x7f0c0004;
    public static int clear_favourites 													= 0x7f0c0005;
    public static int failed 													= 0x7f0c003a;
    public static int fav_added 													= 0x7f0c003b;
    public static int fav_removed 													= 0x7f0c003c;
    public static int favourites 													= 0x7f0c003d;
    public static int hint 													= 0x7f0c003e;
    public static int loading 													= 0x7f0c003f;
    public static int no_channels 													= 0x7f0c0040;
    public static int ok 													= 0x7f0c0041;
    public static int refresh 													= 0x7f0c0042;
    public static int remove_prefix 													= 0x7f0c0043;
    public static int retrying 													= 0x7f0c0044;
    public static int settings 													= 0x7f0c0045;
    public static int world_lists 													= 0x7f0c0047;
  }
  public static final class id {
    private id() {}
    public static int bar 													= 0x7f07002a;
    public static int barDot 													= 0x7f07002b;
    public static int barName 													= 0x7f07002c;
    public static int barNum 													= 0x7f07002d;
    public static int channels 													= 0x7f070032;
    public static int dot 													= 0x7f070035;
    public static int gcount 													= 0x7f07006e;
    public static int gmark 													= 0x7f07006f;
    public static int gname 													= 0x7f070070;
    public static int hint 													= 0x7f070071;
    public static int logo 													= 0x7f07007a;
    public static int msg 													= 0x7f07007d;
    public static int name 													= 0x7f07007e;
    public static int num 													= 0x7f070085;
    public static int panel 													= 0x7f070088;
    public static int panelTitle 													= 0x7f070089;
    public static int player 													= 0x7f07008a;
    public static int root 													= 0x7f07008e;
    public static int spin 													= 0x7f070090;
    public static int star 													= 0x7f070091;
    public static int tap 													= 0x7f0700a1;
  }
  public static final class style {
    private style() {}
    public static int AppTheme 													= 0x7f0d0000;
  }
}
