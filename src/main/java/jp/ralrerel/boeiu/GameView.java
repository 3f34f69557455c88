package jp.ralrerel.boeiu;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView that handles its own surface callbacks and can be run on a thread. helpPage
 * chooses which page drawHelpPage renders.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Pages 1 to 20 have text. Any other value draws the page with no case body, using the default
     * branch.
     */
    private int helpPage;
    private GameImage baseImage;
    private GameImage frameImage;
    private GameImage buttonImage;
    private int frameCount;
    private boolean firstFlag;
    private boolean secondFlag;
    private boolean thirdFlag;
    private boolean fourthFlag;
    private GameImage extraImage;
    private int cursor;
    private int[] stageValues;
    private int[] stageStates;
    private int[] stageCounts;

    // Draws one of the 20 pages of the "how to play" help.
    private void drawHelpPage() {
        // Drawn first so the frame, buttons, title and text drawn after it sit on top.
        drawBackground();
        drawFrame();
        // Both buttons share y 20 and yellow. Only x and the last argument differ.
        drawButton(40, 20, Color.rgb(255, 255, 0), 0);
        drawButton(200, 20, Color.rgb(255, 255, 0), 1);
        // The "/20" total is fixed text. Adding or removing a page means changing this string as
        // well as the cases.
        drawTitle("\u904a\u3073\u65b9 " + helpPage + "/20", 15, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
        int page = helpPage;
        String text = "";
        StringBuilder builder;
        // Left unassigned here. Every numbered case must set both builder and lastLine before its
        // break, because the shared append after the switch reads them.
        String lastLine;
        switch (page) {
            // Each case sits in its own block so head, withSecond and the later locals can reuse
            // the same names on every page.
            case 1:
                {
                    // The first piece of a page ends with one newline and the text after it with
                    // two. This leaves a blank line before the next piece.
                    String head = new StringBuilder().append("")
                            .append("\u25a0\u6210\u91d1\u5927\u9632\u885b\u6c7a\u5b9a\u7248\u306b\u3064\u3044\u3066\n")
                            .toString()
                            + "\u6210\u91d1\u5927\u9632\u885b\u6c7a\u5b9a\u7248\u306f\u3001\u9632\u885b\u30b7\u30df\u30e5\u30ec\u30fc\u30b7\u30e7\u30f3\u30b2\u30fc\u30e0\u3067\u3059\u3002\u30e6\u30cb\u30c3\u30c8\u3092\u52b9\u7387\u826f\u304f\u8a2d\u7f6e\u3057\u3066\u3001\u6575\u306e\u653b\u6483\u3092\u9632\u885b\u3057\u307e\u3059\u3002\n\n";
                    String withSecond = head + "\u25a0\u6210\u91d1\u5927\u9632\u885b\u3068\u306e\u9055\u3044\n";
                    String withThird = withSecond
                            + "\u65b0\u305f\u306a\u30e6\u30cb\u30c3\u30c8\u8ffd\u52a0\u3001\u30e1\u30e2\u306a\u3069\u306e\u6a5f\u80fd\u5f37\u5316\u306e\u4ed6\u3001\u8a70\u3081\u5c06\u68cb(\u30d1\u30ba\u30eb)\u306e\u3088\u3046\u306b\u904a\u3076\u8a70\u3081\u30e2\u30fc\u30c9\u3092\u65b0\u305f\u306b\u8a2d\u3051\u307e\u3057\u305f\u3002\n\n";
                    // A new builder is made on each draw, so nothing carries over from a previous
                    // page.
                    builder = new StringBuilder();
                    builder.append(withThird);
                    lastLine = "2016\u5e744\u6708\u7121\u6599\u5316\u516c\u958b\u306b\u3057\u307e\u3057\u305f\u3002\n\n";
                    break;
                }
            case 2:
                {
                    String head = new StringBuilder().append("").append("\u25a0\u30b2\u30fc\u30e0\u306e\u76ee\u7684\n")
                            .toString()
                            + "\u30a6\u30a7\u30fc\u30d6\u3054\u3068\u306b\u53f3\u4e0a\u304b\u3089\u767b\u5834\u3059\u308b\u6575\u3092\u3001\u5de6\u4e0b\u306e\u9996\u90fd\u307e\u3067\u51fa\u6765\u308b\u3060\u3051\u8fbf\u308a\u7740\u304b\u305b\u306a\u3044\u3088\u3046\u306b\u3059\u308b\u3053\u3068\u3067\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u30a6\u30a7\u30fc\u30d6\u6bce\u306bLV\u304c\u4e0a\u304c\u3063\u3066\u3001\u6575\u304c\u3060\u3093\u3060\u3093\u5f37\u304f\u306a\u308a\u307e\u3059\u3002\u898f\u5b9a\u56de\u6570\u4ee5\u4e0a\u9996\u90fd\u306b\u8fbf\u308a\u7740\u304b\u308c\u308b\u3068\u3001\u30b2\u30fc\u30e0\u7d42\u4e86\u3067\u3059\u3002\n\n";
                    break;
                }
            case 3:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25a0\u904a\u3079\u308b\u30b9\u30c6\u30fc\u30b8\n").toString()
                            + "\u521d\u671f\u30de\u30c3\u30d7\u306f\u5168\u30b9\u30c6\u30fc\u30b8\u521d\u671f\u72b6\u614b\u3067\u904a\u3079\u307e\u3059\u304c\u3001\u8ffd\u52a0\u30de\u30c3\u30d7\u306f\u30af\u30ea\u30a2\u6761\u4ef6\u3092\u6e80\u305f\u3059\u3068\u3001\u6b21\u306e\u30b9\u30c6\u30fc\u30b8\u304c\u9078\u3079\u308b\u3001\u9762\u30af\u30ea\u30a2\u65b9\u5f0f\u306b\u306a\u3063\u3066\u3044\u307e\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u305f\u3060\u3057\u3001\u7279\u5b9a\u56de\u6570\u6311\u6226\u3057\u3066\u3082\u30af\u30ea\u30a2\u51fa\u6765\u306a\u3044\u5834\u5408\u3001\u521d\u671f\u8cc7\u91d1\u3092\u5897\u3084\u305b\u308b\u6a5f\u80fd\u304c\u3042\u308a\u307e\u3059(\u8a18\u9332\u306f\u6b8b\u308a\u307e\u305b\u3093)\u3002\n\n";
                    break;
                }
            case 4:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25a0\u30b2\u30fc\u30e0\u306e\u30e2\u30fc\u30c9\n").toString()
                            + "\u25cf\u30ce\u30fc\u30de\u30eb\u30e2\u30fc\u30c9\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u898f\u5b9aLV\u4ee5\u4e0a\u3092\u9054\u6210\u3059\u308b\u3053\u3068\u3092\u30af\u30ea\u30a2\u6761\u4ef6\u3068\u3059\u308b\u30e2\u30fc\u30c9\u3067\u3059\u3002\n\n";
                    break;
                }
            case 5:
                {
                    String head = new StringBuilder().append("").append("\u25cf\u8a70\u3081\u30e2\u30fc\u30c9\n")
                            .toString()
                            + "\u5168\u3066\u306e\u6575\u3092\u6483\u7834\u3059\u308b\u3053\u3068\u3092\u76ee\u7684\u3068\u3059\u308b\u30e2\u30fc\u30c9\u3067\u3059\u3002\u6575\u306f1\u30a6\u30a7\u30fc\u30d6\u305a\u3064\u307e\u305f\u306f\u3001\u305d\u308c\u4ee5\u4e0b\u3057\u304b\u767b\u5834\u3057\u307e\u305b\u3093\u3002\n\n";
                    String withSecond = head
                            + "\u3053\u306e\u30e2\u30fc\u30c9\u3067\u306f\u8cc7\u91d1\u53ce\u5165\u306f\u306a\u304f\u3001\u30b2\u30fc\u30e0\u958b\u59cb\u524d\u306e\u307f\u521d\u671f\u8cc7\u91d1\u306e\u7bc4\u56f2\u5185\u3067\u30e6\u30cb\u30c3\u30c8\u8a2d\u7f6e\u30fbLV\u30a2\u30c3\u30d7\u304c\u53ef\u80fd\u3067\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(withSecond);
                    lastLine = "\u30e6\u30cb\u30c3\u30c8\u306e\u7279\u6027\u3092\u826f\u304f\u8003\u3048\u3066\u914d\u7f6e\u3057\u306a\u3044\u3068\u99c4\u76ee\u3067\u3001\u30d1\u30ba\u30eb\u7684\u306a\u8981\u7d20\u304c\u3042\u308a\u307e\u3059\u3002\n\n";
                    break;
                }
            case 6:
                {
                    String head = new StringBuilder().append("").append("\u25a0\u30b2\u30fc\u30e0\u306e\u6d41\u308c\n")
                            .toString()
                            + "\u307e\u305a\u3001\u30b2\u30fc\u30e0\u3092\u59cb\u3081\u308b\u3068\u3001\u30e6\u30cb\u30c3\u30c8\u306e\u521d\u671f\u914d\u7f6e\u3092\u884c\u3044\u307e\u3059\u3002\n\n";
                    String withSecond = head
                            + "\u3053\u306e\u521d\u671f\u914d\u7f6e\u4e2d\u306b\u306f\u3001\u30e6\u30cb\u30c3\u30c8\u306e\u58f2\u5374\u3092\u884c\u3063\u3066\u3082\u3001\u58f2\u5374\u56de\u6570\u306b\u6570\u3048\u3089\u308c\u305a\u3001\u58f2\u5024\u3082\u8cb7\u5024\u3068\u540c\u3058\u306b\u306a\u308b\u7279\u5178\u304c\u3042\u308a\u307e\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(withSecond);
                    lastLine = "\u958b\u59cb\u30ad\u30fc\u3067\u30b2\u30fc\u30e0\u958b\u59cb\u3067\u3059\u3002\u30b2\u30fc\u30e0\u958b\u59cb\u5f8c\u3082\u3001\u505c\u6b62\u30ad\u30fc\u3067\u6575\u306e\u9032\u653b\u306f\u4e00\u6642\u505c\u6b62\u53ef\u80fd\u3067\u3059\u3002\n\n";
                    break;
                }
            case 7:
                {
                    String head = new StringBuilder().append("").append("\u25a0\u6575\u306b\u3064\u3044\u3066\n")
                            .toString()
                            + "\u6575\u306f\u3001\u9678\u8ecd\u3068\u7a7a\u8ecd\u306b\u5206\u304b\u308c\u307e\u3059\u3002\n\n";
                    String withSecond = head
                            + "\u9678\u8ecd\u3001\u7a7a\u8ecd\u3067\u3082\u901f\u5ea6\u306e\u901f\u3044\u3082\u306e\u9045\u3044\u3082\u306e\u3001\u4f53\u529b\u306e\u3042\u308b\u3082\u306e\u306a\u3044\u3082\u306e\u306a\u3069\u306b\u3055\u3089\u306b\u5206\u304b\u308c\u307e\u3059\u3002\n\n";
                    String withThird = withSecond + "\u25cf\u6575\u306e\u30ec\u30d9\u30eb\n";
                    builder = new StringBuilder();
                    builder.append(withThird);
                    lastLine = "\u6575\u81ea\u4f53\u306b\u3082LV\u304c\u3042\u308a\u307e\u3059\u3002\u30a6\u30a7\u30fc\u30d6\u3092\u91cd\u306d\u308b\u306b\u3064\u308c\u3001\u6575LV\u304c\u4e0a\u304c\u308a\u3001\u4f53\u529b\u304c\u500d\u305a\u3064(\u6575LV10\u3092\u8d85\u3048\u308b\u30681.5\u500d\u305a\u3064)\u5897\u3048\u3066\u3044\u304d\u307e\u3059\u3002\n\n";
                    break;
                }
            case 8:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25cf\u6575\u306e\u9032\u3080\u9053\u306e\u308a\n").toString()
                            + "\u6575\u306f\u3001\u9678\u8ecd\u306f\u68ee\u6797\u3092\u9664\u304f\u5e73\u5730\u306e\u7b87\u6240\u3092\u3001\u7a7a\u8ecd\u306f\u68ee\u6797\u3092\u9664\u304f\u5e73\u5730\u3068\u6c34\u4e0a\u3092\u3001\u9996\u90fd\u307e\u3067\u6700\u3082\u8fd1\u3044\u9053\u306e\u308a\u306b\u306a\u308b\u3088\u3046\u306b\u9032\u307f\u307e\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u30e6\u30cb\u30c3\u30c8\u306e\u3042\u308b\u5834\u6240\u306f\u3001\u30e6\u30cb\u30c3\u30c8\u306e\u7a2e\u985e\u306b\u3088\u308a\u6575\u304c\u9032\u653b\u53ef\u80fd\u306a\u5834\u5408\u3068\u3001\u4e0d\u53ef\u80fd\u306a\u5834\u5408\u306b\u5206\u304b\u308c\u307e\u3059(\u7a7a\u306e\u6575\u306e\u307f\u9032\u653b\u4e0d\u53ef\u306a\u30e6\u30cb\u30c3\u30c8\u306a\u3069\u3082\u5b58\u5728\u3057\u307e\u3059)\u3002\n\n";
                    break;
                }
            case 9:
                {
                    String head = new StringBuilder().append("").append("\u25cf\u5730\u5f62\u306b\u95a2\u3057\u3066\n")
                            .toString()
                            + "\u6575\u306e\u9678\u8ecd\u306f\u3001\u7802\u6f20\u3084\u5c71\u3092\u4fb5\u653b\u53ef\u80fd\u3067\u3059\u3002\u305f\u3060\u3057\u3001\u7802\u6f20\u306f\u5e73\u5730\u306e\u500d\u3001\u5c71\u306f\u5e73\u5730\u306e3\u500d\u79fb\u52d5\u901f\u5ea6\u304c\u9045\u304f\u306a\u308a\u307e\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u6575\u306f\u3001\u5730\u5f62\u306b\u3088\u308b\u9045\u308c\u306f\u8003\u616e\u305b\u305a\u306b\u7d14\u7c8b\u306b\u8ddd\u96e2\u306e\u307f\u3067\u9053\u306e\u308a\u3092\u9078\u3073\u307e\u3059\u3002\n\n";
                    break;
                }
            case 10:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25a0\u30e6\u30cb\u30c3\u30c8\u306b\u3064\u3044\u3066\n").toString()
                            + "\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u69d8\u3005\u306a\u7279\u6027\u3092\u6301\u3064\u30e6\u30cb\u30c3\u30c8\u304c\u3042\u308a\u307e\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    // Unlike most pages, this closing paragraph ends with one newline rather than
                    // two.
                    lastLine = "\u5730\u5f62\u3084\u5468\u308a\u306e\u30e6\u30cb\u30c3\u30c8\u306b\u5fdc\u3058\u3066\u3001\u8cc7\u91d1\u306e\u7bc4\u56f2\u5185\u3067\u52b9\u7387\u306e\u826f\u3055\u305d\u3046\u306a\u30e6\u30cb\u30c3\u30c8\u3092\u8a2d\u7f6e\u3057\u3066\u304f\u3060\u3055\u3044\u3002\n";
                    break;
                }
            case 11:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25cf\u30e6\u30cb\u30c3\u30c8\u306e\u8a2d\u7f6e\n").toString()
                            + "\u30e6\u30cb\u30c3\u30c8\u306f\u5ca9\u5c71\u3092\u9664\u304f\u5834\u6240\u306b\u8a2d\u7f6e\u53ef\u80fd\u3067\u3059(\u30e6\u30cb\u30c3\u30c8\u306b\u3088\u3063\u3066\u306f\u3001\u6d77\u8ecd\u30e6\u30cb\u30c3\u30c8\u306f\u6c34\u4e0a\u306e\u307f\u306a\u3069\u306e\u5236\u9650\u304c\u3042\u308a\u307e\u3059)\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u305f\u3060\u3057\u3001\u6575\u306e\u9996\u90fd\u3078\u306e\u9053\u306e\u308a\u3092\u306a\u304f\u3057\u305f\u308a\u3001\u6575\u3092\u9589\u3058\u8fbc\u3081\u305f\u308a\u3059\u308b\u5834\u6240\u3078\u306f\u8a2d\u7f6e\u51fa\u6765\u307e\u305b\u3093\u3002\n\n";
                    break;
                }
            case 12:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25cf\u30e6\u30cb\u30c3\u30c8\u306eLV\u30a2\u30c3\u30d7\n").toString()
                            + "\u591a\u304f\u306e\u30e6\u30cb\u30c3\u30c8\u306fLV\u30a2\u30c3\u30d7\u304c\u53ef\u80fd\u3067\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "LV\u30a2\u30c3\u30d7\u3059\u308b\u3068\u3001\u653b\u6483\u529b\u304c\u4e0a\u304c\u3063\u305f\u308a\u3001\u5c04\u7a0b\u7bc4\u56f2\u304c\u5e83\u304c\u3063\u305f\u308a\u3001\u653b\u6483\u901f\u5ea6\u304c\u4e0a\u304c\u308a\u307e\u3059\u3002\n\n";
                    break;
                }
            case 13:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25cf\u30e6\u30cb\u30c3\u30c8\u306e\u58f2\u5374\n").toString()
                            + "\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u30b9\u30c6\u30fc\u30b8\u306b\u3088\u3063\u3066\u306f\u58f2\u5374\u3082\u53ef\u80fd\u3067\u3059(\u30e6\u30cb\u30c3\u30c8\u58f2\u5374\u4e0d\u53ef\u306e\u30b9\u30c6\u30fc\u30b8\u3067\u3082\u3001\u6575\u306e\u9032\u3081\u308b\u9053\u306e\u308a\u3092\u5909\u3048\u306a\u3044\u58f2\u5374\u306a\u3089\u53ef\u80fd\u3067\u3059)\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u305f\u3060\u3057\u3001\u58f2\u5374\u3092\u4f55\u5ea6\u3082\u884c\u3046\u3068\u3001\u624b\u6570\u6599\u304c\u304b\u304b\u308b\u3088\u3046\u306b\u306a\u308a\u3001\u58f2\u5374\u6642\u306b\u9006\u306b\u304a\u91d1\u306e\u652f\u6255\u3044\u304c\u5fc5\u8981\u306b\u306a\u308b\u306e\u3067\u3001\u6ce8\u610f\u3057\u3066\u304f\u3060\u3055\u3044\u3002\n\n";
                    break;
                }
            case 14:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25cf\u90fd\u5e02\u306e\u8a2d\u7f6e\u306b\u95a2\u3057\u3066\n").toString()
                            + "\u90fd\u5e02\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u5168\u90e8\u306710\u500b\u307e\u3067\u3057\u304b\u8a2d\u7f6e\u3067\u304d\u306a\u3044\u3068\u3044\u3046\u5236\u9650\u304c\u3042\u308a\u307e\u3059\u3002\n\n";
                    String withSecond = head
                            + "\u307e\u305f\u3001\u305d\u308c\u305e\u308c\u306e\u90fd\u5e02\u306f3\u500b\u307e\u3067\u3057\u304b\u8a2d\u7f6e\u3067\u304d\u307e\u305b\u3093\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(withSecond);
                    lastLine = "\u90fd\u5e02\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u8a70\u3081\u30e2\u30fc\u30c9\u6642\u306b\u306f\u30ce\u30fc\u30de\u30eb\u30e2\u30fc\u30c9\u6642\u306e3\u500d\u306e\u4fa1\u683c\u3068\u306a\u308a\u307e\u3059\u3002\n\n";
                    break;
                }
            case 15:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25cf\u90fd\u5e02\u306e\u52b9\u679c\u306b\u95a2\u3057\u3066\n").toString()
                            + "\u90fd\u5e02\u3092\u8907\u6570\u8a2d\u7f6e\u3057\u305f\u5834\u5408\u3001\u52b9\u679c\u306f\u5143\u306e\u80fd\u529b\u306b\u5bfe\u3057\u3066\u5897\u3048\u307e\u3059\u3002\n\n";
                    String withSecond = head
                            + "\u4f8b\u3048\u3070\u3001\u9678\u653b\u6483\u529b100\u306e\u30e6\u30cb\u30c3\u30c8\u306f\u3001\u5de5\u5834\u90fd\u5e02\u30922\u3064\u8a2d\u7f6e\u3059\u308b\u3068\u3001120\u306e\u653b\u6483\u529b\u3068\u306a\u308a\u307e\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(withSecond);
                    lastLine = "\u30d1\u30ef\u30fc\u90fd\u5e02\u30922\u3064\u96a3\u63a5\u3055\u305b\u305f\u5834\u5408\u3001200\u306e\u653b\u6483\u529b\u3068\u306a\u308a\u307e\u3059(\u5f93\u6765\u306e\u30b7\u30ea\u30fc\u30ba\u3067\u306f\u3001\u30d1\u30ef\u30fc\u90fd\u5e02\u306f 225 = 100 x 1.5 x 1.5 \u3068\u306a\u3063\u3066\u3044\u307e\u3057\u305f)\u3002\n\n";
                    break;
                }
            case 16:
                {
                    String head = new StringBuilder().append("").append("\u25a0\u53ce\u5165\u306b\u95a2\u3057\u3066\n")
                            .toString() + "\u25cf\u57fa\u672c\u53ce\u5165\n";
                    String withSecond = head
                            + "\u6575\u3092\u5012\u3057\u305f\u3068\u304d\u306b\u3001\u6575\u306e\u7a2e\u985e\u3068\u6575LV\u306b\u5fdc\u3058\u305f\u4e00\u5b9a\u306e\u53ce\u5165\u304c\u5f97\u3089\u308c\u307e\u3059\u3002\n\n";
                    String withThird = withSecond + "\u25cf\u5229\u606f\u53ce\u5165\n";
                    String withFourth = withThird
                            + "\u30a6\u30a7\u30fc\u30d6\u5185\u306e\u5168\u3066\u306e\u6575\u3092\u5012\u3057\u305f\u3068\u304d\u306b\u3001\u4ee5\u4e0b\u306e\u3088\u3046\u306b\u5229\u606f\u53ce\u5165\u304c\u5f97\u3089\u308c\u307e\u3059\u3002\n";
                    // Each of these rows ends with a single newline, so the rows follow one
                    // another with no blank lines. lastLine continues the same list.
                    String withFifth = withFourth + "\u3000\u6240\u6301\u91d110\u4e07\u672a\u6e80  \u6240\u6301\u91d1\u306e3%\n";
                    String withSixth = withFifth + "\u3000\u6240\u6301\u91d110\u4e07\u4ee5\u4e0a  \u6240\u6301\u91d1\u306e2%\n";
                    String withSeventh = withSixth + "\u3000\u6240\u6301\u91d150\u4e07\u4ee5\u4e0a  \u6240\u6301\u91d1\u306e1%\n";
                    builder = new StringBuilder();
                    builder.append(withSeventh);
                    lastLine = "\u3000\u6240\u6301\u91d1100\u4e07\u4ee5\u4e0a \u5229\u606f\u53ce\u5165\u306a\u3057\n";
                    break;
                }
            case 17:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25a0\u30de\u30c3\u30d7\u30e1\u30e2\u306b\u95a2\u3057\u3066\n").toString()
                            + "\u73fe\u5728\u306e\u30de\u30c3\u30d7\u72b6\u614b(\u30e6\u30cb\u30c3\u30c8\u3068LV)\u3092\u4fdd\u5b58\u3059\u308b\u6a5f\u80fd\u3067\u3059\u3002\n\n";
                    String withSecond = head
                            + "\u30e1\u30e2\u3057\u3066\u304a\u304d\u305f\u3044\u3088\u3046\u306a\u914d\u7f6e\u304c\u3042\u308b\u5834\u5408\u3001\u30e1\u30e2\u4ee3\u308f\u308a\u306b\u4f7f\u7528\u53ef\u80fd\u3067\u3059\u3002\n\n";
                    // None of these strings ends in a newline, so withThird and lastLine are
                    // joined directly with no break between them.
                    String withThird = withSecond
                            + "\u30e1\u30e2\u306f\u30b9\u30c6\u30fc\u30b8\u3054\u3068\u306b\u8a18\u61b6\u3057\u30013\u30d1\u30bf\u30fc\u30f3\u307e\u3067\u899a\u3048\u308b\u3053\u3068\u304c\u53ef\u80fd\u3067\u3059\u3002";
                    builder = new StringBuilder();
                    builder.append(withThird);
                    lastLine = "\u30b2\u30fc\u30e0\u958b\u59cb\u524d\u306b\u9650\u308a\u3001\u8a18\u61b6\u3057\u3066\u3044\u308b\u914d\u7f6e\u3092\u53cd\u6620\u3055\u305b\u308b\u3053\u3068\u3082\u53ef\u80fd\u3067\u3059\u3002";
                    break;
                }
            case 18:
                {
                    String head = new StringBuilder().append("").append("\u25a0\u30cd\u30c3\u30c8\u8a18\u9332\n")
                            .toString()
                            + "\u5404\u30b9\u30c6\u30fc\u30b8\u306e\u30d9\u30b9\u30c8\u8a18\u9332\u3092\u30cd\u30c3\u30c8\u8a18\u9332\u3067\u7af6\u3046\u3053\u3068\u304c\u53ef\u80fd\u3067\u3059\u3002\n\n";
                    String withSecond = head + "\u25a0\u96e3\u6613\u5ea6\u306b\u95a2\u3057\u3066\n";
                    builder = new StringBuilder();
                    builder.append(withSecond);
                    lastLine = "\u7279\u5b9a\u56de\u6570\u30af\u30ea\u30a2\u3067\u304d\u306a\u304b\u3063\u305f\u5834\u5408\u3001\u6311\u6226\u56de\u6570\u306b\u5fdc\u3058\u3066\u30b9\u30c6\u30fc\u30b8\u9078\u629e\u753b\u9762\u3067\u96e3\u6613\u5ea6\u3092\u4f4e\u304f\u3059\u308b\u3053\u3068\u304c\u53ef\u80fd\u3067\u3059(\u8a18\u9332\u306f\u6b8b\u3089\u306a\u3044\u3067\u3059\u304c\u3001\u9762\u30af\u30ea\u30a2\u306f\u53ef\u80fd)\u3002\u3069\u3046\u3057\u3066\u3082\u30af\u30ea\u30a2\u304c\u96e3\u3057\u3044\u65b9\u5411\u3051\u306e\u8a2d\u5b9a\u3067\u3059\u3002\u2192 \u8cc7\u91d1\u221e\u3092\u8a2d\u5b9a\u53ef\u80fd\u306b\u3057\u305f\u305f\u3081\u3001\u3053\u306e\u4ed5\u69d8\u306f\u610f\u5473\u3092\u6301\u305f\u306a\u304f\u306a\u308a\u307e\u3057\u305f\u3002\n\n";
                    break;
                }
            case 19:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25a0\u5f93\u6765\u30de\u30c3\u30d7\u3092\u8cfc\u5165\u3057\u3066\u3044\u308b\u5834\u5408\n")
                            .toString()
                            + "\u3053\u306e\u30b2\u30fc\u30e0\u306f\u5e83\u544a\u304c\u8868\u793a\u3055\u308c\u307e\u3059\u304c\u3001\u5f93\u6765\u30de\u30c3\u30d7\u3092\u8cfc\u5165\u3057\u3066\u3044\u308b\u5834\u5408\u306b\u306f\u8868\u793a\u3055\u308c\u307e\u305b\u3093\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u3082\u3057\u8cfc\u5165\u3057\u3066\u3044\u308b\u306e\u306b\u5e83\u544a\u304c\u8868\u793a\u3055\u308c\u308b\u5834\u5408\u306f\u3001\u30a2\u30d7\u30ea\u7d42\u4e86\u753b\u9762\u3088\u308a\u30ea\u30b9\u30c8\u30a2\u3057\u3066\u304f\u3060\u3055\u3044\u3002\n\n";
                    break;
                }
            case 20:
                {
                    String head = new StringBuilder().append("")
                            .append("\u25a0\u653b\u7565\u60c5\u5831\u306b\u3064\u3044\u3066\n").toString()
                            + "\u30af\u30ea\u30a2\u51fa\u6765\u306a\u3044\u30b9\u30c6\u30fc\u30b8\u306a\u3069\u306e\u653b\u7565\u60c5\u5831\u306f\u3001\u30b5\u30a4\u30c8\u306e\u63b2\u793a\u677f\u304c\u5f79\u306b\u7acb\u3061\u307e\u3059\u3002\n\n";
                    builder = new StringBuilder();
                    builder.append(head);
                    lastLine = "\u30b5\u30a4\u30c8\u3078\u30b5\u30af\u30bb\u30b9\u3059\u308b\u306b\u306f\u3001\u30bf\u30a4\u30c8\u30eb\u753b\u9762\u3088\u308a\uff7b\uff72\uff84\u30ad\u30fc\u3092\u62bc\u3057\u3066\u304f\u3060\u3055\u3044\u3002\n\n";
                    break;
                }
            // This branch must return. builder and lastLine are assigned only inside the numbered
            // cases, so letting control reach the append below would not compile.
            default:
                // text still holds its initial value here, so an out-of-range page shows only the
                // background, frame, buttons and title.
                drawWrappedText(text, 40, Color.rgb(255, 255, 255), 216);
                return;
        }
        // Every numbered page ends here. Its final paragraph is appended to the builder set in its
        // case, and the result becomes the text to draw.
        text = builder.append(lastLine).toString();
        // Same position, colour and last argument as the call in the default branch. Keep both
        // calls in step so every page lays out the same way.
        drawWrappedText(text, 40, Color.rgb(255, 255, 255), 216);
    }
}
