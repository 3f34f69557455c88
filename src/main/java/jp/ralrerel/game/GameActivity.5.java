package jp.ralrerel.game;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class GameActivity extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private int stage;
    private GameState gameState;
    private int selection;
    private boolean running;
    private int timer;
    private int[] values;
    private int[][] grid;
    private int[] levels;
    private int[] scores;

    // Draws help page "stage" of 13.
    private void showHelp() {
        // Clearing first stops the previous page's text from showing through when the stage
        // changes.
        clearBackground();
        drawCellInfo(40, 20,
        		Color.rgb(255, 255, 0), 0);
        drawCellInfo(200, 20,
        		Color.rgb(255, 255, 0), 1);
        // The total of 13 is fixed here and must match the number of cases in the switch below, so
        // adding a page means changing both.
        drawCenteredText2("遊び方 "+stage+"/13" , 15,
        		Color.rgb(255, 255, 255), 
        		Color.rgb(0, 0, 0));
        // Each case builds its page by appending lines. "\n\n" leaves a blank line between
        // paragraphs, and each section heading starts with ■ or ●.
        String st0 = "";
        // Only stage values 1 to 13 add text. Any other value leaves st0 empty, so the page shows
        // only the header and the two cell panels.
        switch(stage){
        case 1:
        	st0+="■成金大防衛について\n";
        	st0+="成金大防衛は、防衛シミュレーションゲームです。ユニットを効率良く設定して、敵の攻撃を防衛します。\n\n";
        	st0+="自分、敵のユニットはともに成金大作戦でお馴染みのものが多く登場します。\n\n";
        	break;
        case 2:
        	st0+= "■ゲームの目的\n";
        	st0+= "ウェーブごとに右上から登場する敵を、左下の首都まで出来るだけ辿り着かせないようにすることです。\n\n";
        	st0+= "ウェーブ毎にLVが上がって、敵がだんだん強くなります。20回首都に辿り着かれると、ゲーム終了です。\n\n";
        	st0+= "規定LV以上粘ると、次のステージが選べる、面クリア方式になっています。\n";
        	break;
        case 3:
        	st0+= "■ゲームの流れ\n";
        	st0+= "まず、ゲームを始めると、ユニットの初期配置を行います。\n\n";
        	st0+= "この初期配置中には、後述するユニットの売却を行っても、売却回数に数えられず、売値も買値と同じになる特典があります。\n\n";
        	st0+= "開始キーでゲーム開始です。ゲーム開始後も、停止キーで敵の進攻は一時停止可能です。\n\n";
        	break;
        case 4:
        	st0+= "■敵について\n";
        	st0+= "敵は、陸軍と空軍に分かれます。\n\n";
        	st0+= "陸軍、空軍でも速度の速いもの遅いもの、体力のあるものないものなどにさらに分かれます。\n\n";
        	st0+= "●敵のレベル\n";
        	st0+= "敵自体にもLVがあります。ウェーブを重ねるにつれ、敵LVが上がり、体力が倍ずつ(敵LV10を超えると1.5倍ずつ)増えていきます。\n\n";
        	break;
        case 5:
        	st0+= "●敵の進む道のり\n";
        	st0+= "敵は、陸軍は森林を除く平地の箇所を、空軍は森林を除く平地と水上を、首都まで最も近い道のりになるように進みます。\n\n";
        	st0+= "ユニットのある場所は、ユニットの種類により敵が進攻可能な場合と、不可能な場合に分かれます(空の敵のみ進攻不可なユニットなども存在します)。\n\n";
        	break;
        case 6:
        	st0+= "■ユニットについて\n";
        	st0+="ユニットは、様々な特性を持つユニットがあります。\n\n";
        	st0 += "地形や周りのユニットに応じて、資金の範囲内で効率の良さそうなユニットを設置してください。\n";
        	break;
        case 7:
        	st0+= "●ユニットの設置\n";
        	st0+="ユニットは岩山と水上(空中ブロックと電磁波トラップは水上でも設置可能)を除く場所に設置可能です。\n\n";
        	st0+="ただし、敵の首都への道のりをなくしたり、敵を閉じ込めたりする場所へは設置出来ません。\n\n";
        	break;
        case 8:
        	st0+= "●ユニットのLVアップ\n";
        	st0+="多くのユニットはLVアップが可能です。\n\n";
        	st0+="LVアップすると、攻撃力が上がったり、射程範囲が広がったり、攻撃速度が上がります。\n\n";
        	break;
        case 9:
        	st0+= "●ユニットの売却\n";
        	st0+="ユニットは売却も可能です。\n\n";
        	st0+="ただし、売却を何度も行うと、手数料がかかるようになり、売却時に逆にお金の支払いが必要になるので、注意してください。\n\n";
        	break;
        case 10:
        	st0+= "■収入に関して\n";
        	st0+= "●基本収入\n";
        	st0+= "敵を倒したときに、敵の種類と敵LVに応じた一定の収入が得られます。\n\n";
        	st0+= "●利息収入\n";
        	st0+= "ウェーブ内の全ての敵を倒したときに、所持金の3%の利息収入が得られます。\n\n";
        	break;
        case 11:
        	st0+= "■マップメモに関して\n";
        	st0+= "現在のマップ状態(地形とユニット)を保存する機能です。\n\n";
        	st0 += "メモしておきたいような配置がある場合、メモ代わりに使用可能です。";
        	break;
        case 12:
        	st0+= "■ネットランキング\n";
        	st0 += "全てのステージをクリア後、各ステージのベスト記録の合計をネットランキングで競うことが可能です。\n\n";
        	st0 += "■難易度に関して\n";
        	st0 += "特定回数クリアできなかった場合に、ステージ選択画面でクリアLVを低くすることが可能です。どうしてもクリアが難しい方向けの設定です。→ 資金∞を可能にしたため、この仕様は意味がなくなりました。\n\n";
        	break;
        case 13:
        	st0+= "■成金シリーズ\n";
        	st0 += "さらに多くのユニットが登場するバージョンも作成予定です。\n\n";
        	st0 += "また、Exampleゲームでは他にも成金シリーズを公開しています。\n\n興味のある方はアクセスキーでアクセスしてみてください。";
        	break;
        }

        drawCenteredTextRight( st0, 40,
        		Color.rgb(255, 255, 255), 
        		0xd8);
    }

}
