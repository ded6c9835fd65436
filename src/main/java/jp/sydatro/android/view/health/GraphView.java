/*
 * Plots a user's health readings as line graphs laid out on a 580-unit-wide reference grid, scaled
 * to the screen. Callers call setTab, then setGraphData (which picks colours and data types from
 * the tab), then draw(). draw() turns each date's readings into pixel points in up to four series
 * maps and requests a redraw. onDraw then joins each series' points with lines and dots inside a
 * clip rectangle. When attached, the view sizes itself (and an optional background view) from the
 * screen width and builds that clip rectangle. On the weight/BMI tab, the vertical scales come
 * from the data's own minimum and maximum and are labelled on both sides.
 */
package jp.sydatro.android.view.health;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.model.User;
import jp.sydatro.android.model.UserData;
import jp.sydatro.android.model.UserDatas;
import jp.sydatro.android.util.WNCommonUtil;

/**
 * タブごとの健康データのグラフの生成と表示を担う
 *
 */
public class GraphView extends View {
    @SuppressWarnings("unused")
    private static final String TAG = GraphView.class.getSimpleName();
    private Context mContext;
    View mBgView;
    private UserDatas mDatas;

    int axisY1ScaleMin; // 縦軸のスケールを示す最小値
    int axisY1ScaleMax; // 縦軸のスケールを示す最大値
    int axisY2ScaleMin; // 縦軸のスケールを示す最小値
    int axisY2ScaleMax; // 縦軸のスケールを示す最大値
    private int mTab;
    List<String> dataTypeIds;

    /**
     * Each map holds point to data type id, in insertion order, which is also the order the points
     * are joined. Series 1 to 4 use color1 to color4. Point compares by x and y, so two readings
     * on the same pixel collapse into one entry that keeps its first position.
     */
    LinkedHashMap<Point, String> points1 = new LinkedHashMap<Point, String>();
    LinkedHashMap<Point, String> points2 = new LinkedHashMap<Point, String>();
    LinkedHashMap<Point, String> points3 = new LinkedHashMap<Point, String>();
    LinkedHashMap<Point, String> points4 = new LinkedHashMap<Point, String>();
    Paint paint = new Paint();
    Rect canvasClipRect = new Rect();
    int color1;
    int color2;
    int color3;
    int color4;
    /**
     * Ratio of available width to the 580 reference; it stays 1 until onAttachedToWindow sets it.
     * It is the inverse of calcDisplayRatio(), so labels, which multiply by it, line up with
     * points, which divide by the ratio.
     */
    float mGraphScale = 1;

    public GraphView(Context context, View bg) {
        super(context);
        mContext = context;
        mBgView = bg;
    }

    /**
     * Leaves mBgView null, so calcAndSetHeight resizes only this view.
     */
    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /** グラフを描画する。データを渡す。*/
    public void draw() {
        try {
            setDataToGraph();
        } catch (ParseException e) {
            ExceptionReport.log(e);
        }

        // postInvalidate is only requested when there is data, so an empty data set leaves the
        // previous drawing in place.
        if (mDatas.size() > 0) {
            drawGraph();
        }

    }

    /** 現在処理しているタブ位置を記録しておく */
    public void setTab(int curTab) {
        this.mTab = curTab;
    }

    /** グラフに使用するデータを記録しておく */
    public void setGraphData(UserDatas datas) {
        // Colours are chosen by mTab, so setTab must be called before this.
        mDatas = datas;

        // 各タブに応じてタイプIDと色情報を設定する。
        if (this.mTab == UserData.TAB_ADULT1) {
            color1 = Color.argb(0xff, 0x9a, 0xc5, 0x26); // 黄緑
            color2 = Color.argb(0xff, 0x5f, 0xc3, 0xb6); // 青緑
            dataTypeIds = Arrays.asList(new String[]{UserData.TYPE_WEIGHT_KG, UserData.TYPE_BMI}); // 体重、BMI
        } else if (this.mTab == UserData.TAB_ADULT2) {
            color1 = Color.argb(0xff, 0xff, 0x82, 0xa2); // 赤
            color2 = Color.argb(0xff, 0x65, 0xb0, 0xe0); // 水色
            color3 = Color.argb(0xff, 0xff, 0x82, 0xa2); // 赤
            color4 = Color.argb(0xff, 0x65, 0xb0, 0xe0); // 水色
            // The two E_ series reuse the colours of the M_ series and are told apart by the
            // hollow dots drawn in drawCircleAndLine.
            dataTypeIds = Arrays.asList(new String[]{UserData.TYPE_PRESS_M_MAX, UserData.TYPE_PRESS_M_MIN, UserData.TYPE_PRESS_E_MAX, UserData.TYPE_PRESS_E_MIN});
        } else if (this.mTab == UserData.TAB_ADULT3) {
            color1 = Color.argb(0xff, 0xb6, 0x7b, 0xcf); // 紫
            color2 = Color.argb(0xff, 0x5f, 0xc3, 0xb6); // 青緑
            dataTypeIds = Arrays.asList(new String[]{UserData.TYPE_BSI}); // BSI
        } else {
            color1 = Color.argb(0xff, 0x9a, 0xc5, 0x26); // 黄緑
            color2 = Color.argb(0xff, 0xff, 0x98, 0x0a); // 橙
            dataTypeIds = Arrays.asList(new String[]{UserData.TYPE_HEIGHT, UserData.TYPE_WEIGHT_KG, UserData.TYPE_WEIGHT_G});
        }
    }

    private void setDataToGraph() throws ParseException {
        // The scale must be known before calcYByWeight and calcYByBmi run, because on this tab
        // both divide by the scale range.
        if(this.mTab == UserData.TAB_ADULT1) {
            detectYAxisScaleRange();
        }

        if (mDatas.size() == 0) {
            return;
        }
        // Loaded for every tab, but only the child tabs use its birth date.
        User user = User.loadOrCache(mDatas.getFirstData().user_id);

        // データをプロットする
        int i = 0;

        Iterator<String> dateIterator = mDatas.keySet().iterator();
        // グラフ上にタイプIDと座標のMapを作る
        while (dateIterator.hasNext()) {
            String date = dateIterator.next();
            Map<String, UserData> userDatas = mDatas.get(date);

            int x = 0;
            int y = 0;
            // タブ位置に基づいて描画位置を計算する
            if (this.mTab == UserData.TAB_CHILD1 || this.mTab == UserData.TAB_CHILD2 || this.mTab == UserData.TAB_CHILD3) {
                // Child tabs place x by age in days since birth; the other tabs place it by day of
                // month.
                x = calcXByDayFromBirth(new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).parse(date), user.birthDate());

            } else {
                x = calcXByDay(new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN).parse(date));
            }

            Iterator<String> dataKey = userDatas.keySet().iterator();
            while (dataKey.hasNext()) {
                String data_type_id = dataKey.next();
                // The value is a string; non-numeric text throws NumberFormatException, which the
                // ParseException catch in draw() does not handle.
                float value = Float.valueOf(userDatas.get(data_type_id).value);

                // On the child tabs, height goes to series 2 (color2) and weight to series 1
                // (color1).
                if(data_type_id.equals(UserData.TYPE_HEIGHT)) {
                    y = calcYByHeight(value);
                    points2.put(new Point(x, y), UserData.TYPE_HEIGHT);
                }
                if(data_type_id.equals(UserData.TYPE_WEIGHT_KG)) {
                    y = calcYByWeight(value);
                    points1.put(new Point(x, y), UserData.TYPE_WEIGHT_KG);
                }
                if(data_type_id.equals(UserData.TYPE_BSI)) {
                    y = calcYByBsi(value);
                    points1.put(new Point(x, y), UserData.TYPE_BSI);
                }
                if(data_type_id.equals(UserData.TYPE_BMI)) {
                    y = calcYByBmi(value);
                    points2.put(new Point(x, y), UserData.TYPE_BMI);
                }
                if(data_type_id.equals(UserData.TYPE_PRESS_M_MAX)) {
                    y = calcYByPress(value);
                    points1.put(new Point(x, y), UserData.TYPE_PRESS_M_MAX);
                }
                if(data_type_id.equals(UserData.TYPE_PRESS_M_MIN)) {
                    y = calcYByPress(value);
                    points2.put(new Point(x, y), UserData.TYPE_PRESS_M_MIN);
                }
                if(data_type_id.equals(UserData.TYPE_PRESS_E_MAX)) {
                    y = calcYByPress(value);
                    points3.put(new Point(x, y), UserData.TYPE_PRESS_E_MAX);
                }
                if(data_type_id.equals(UserData.TYPE_PRESS_E_MIN)) {
                    y = calcYByPress(value);
                    points4.put(new Point(x, y), UserData.TYPE_PRESS_E_MIN);
                }
                if(data_type_id.equals(UserData.TYPE_WEIGHT_G)) {
                    // Grams become kilograms so they share the weight scale: 3500 g becomes 3.5,
                    // and on TAB_CHILD1 that gives 577 − 1.5 × 42 = 514 before display scaling.
                    value = value / 1000.0f;
                    y = calcYByWeight(value);
                    points1.put(new Point(x, y), UserData.TYPE_WEIGHT_G);
                }
            } // dataKey.hasNext()

            i++;
        }

    }

    private void drawGraph() {
        // postInvalidate schedules onDraw on the UI thread, so it may be called from other
        // threads.
        postInvalidate();
    }

    private int calcXByDayFromBirth(Date date, Date birth) {
        // 横軸の値を出すために、誕生日からの経過日数を計算する
        int dayFromBirth = (int) ((date.getTime() - birth.getTime()) / (1000 * 60 * 60 * 24));

        float x = 0.0f;
        // タブ位置に基づいて計算する
        if (this.mTab == UserData.TAB_CHILD1) {
            // At 365 days old this gives 492, plus the offset 44 = 536, the right edge of the
            // child clip rectangle.
            x = (dayFromBirth - (365 * 0)) * 1.3479452f;
        } else if (this.mTab == UserData.TAB_CHILD2) {
            x = (dayFromBirth - (365 * 1)) * 0.2630137f;
        } else { // mTab==3
            x = (dayFromBirth - (365 * 6)) * 0.10958904f;
        }
        // 原点のオフセット44pxを加える
        x += 44;

        // Dividing by the display ratio converts reference pixels to screen pixels.
        return Math.round((x / calcDisplayRatio()));
    }

    private int calcXByDay(Date date) {
        // 横軸の値を出すために、月の日にちを計算する
        Calendar calendar = Calendar.getInstance(Locale.JAPAN);
        calendar.setTime(date);
        // Only the day of the month is used, so readings from different months on the same day
        // share one x.
        int day = calendar.get(Calendar.DATE);

        float x = 0.0f;
        // タブ位置に基づいて計算する
        if (this.mTab == UserData.TAB_ADULT1) {
            // Day 31 gives 465 + 57 = 522, just inside the clip edge at 523; on the other adult
            // tabs it gives 553, inside 559.
            x = (day * 15.0f);
        } else if (this.mTab == UserData.TAB_ADULT2) {
            x = (day * 16.0f);
        } else {
            x = (day * 16.0f);
        }
        // 原点のオフセット57pxを加える
        x += 57;

        return Math.round((x / calcDisplayRatio()));
    }

    private int calcYByWeight(float value) {

        float y = 0.0f;
        if (this.mTab == UserData.TAB_ADULT1) {
            // With a 60 to 70 scale, 480/10 = 48 per unit: 60 maps to 503 (bottom), 65 to 263, and
            // 70 to 23.
            y = 503.0f - (480.0f / (this.axisY1ScaleMax - this.axisY1ScaleMin)) * (value - this.axisY1ScaleMin);
        } else if (mTab == UserData.TAB_CHILD1) {
            // 2 kg sits on the bottom line at 577; each further kilogram rises 42 reference
            // pixels.
            y = 577 - (value - 2.0f) * 42;
        } else if (this.mTab == UserData.TAB_CHILD2) {
            y = 577 - (value - 6.0f) * 19;
        } else {
            y = 577 - (value - 10.0f) * 4.2f;
        }

        return Math.round((y / calcDisplayRatio()));
    }

    private int calcYByHeight(float value) {
        float y = 0.0f;

        if (this.mTab == UserData.TAB_CHILD1) {
            // 40 cm sits at 409; each extra centimetre rises 8.4 reference pixels.
            y = 409.0f - (value - 40.0f) * 8.4f;
        } else if (mTab == UserData.TAB_CHILD2) {
            y = 349.0f - (value - 60.0f) * 3.8f;
        } else {
            y = 409.0f - (value - 100.0f) * 4.2f;
        }

        return Math.round((y / calcDisplayRatio()));
    }

    private int calcYByBmi(float value) {

        float y = 0.0f;
        y = 503.0f - (480.0f / (this.axisY2ScaleMax - this.axisY2ScaleMin)) * (value - this.axisY2ScaleMin);

        return Math.round((y / calcDisplayRatio()));
    }

    private int calcYByBsi(float value) {

        float y = 0.0f;
        y = 463.0f - (value - 50.0f) * 2.4f; // (80-50)*2.4=72

        return Math.round((y / calcDisplayRatio()));
    }

    private int calcYByPress(float value) {

        float y = 0.0f;
        y = 503.0f - (value - 65.0f) * 4.0f; // (190-65)*4=500


        return Math.round((y / calcDisplayRatio()));
    }

    @Override
    public void onDraw(Canvas canvas) {
        Point oldPt = null;
        // Dot radius of 3dp, converted by WNCommonUtil.
        int circle_r = WNCommonUtil.convertDpToPixel((Activity) mContext, 3); // 半径＝3dpを実寸に

        // Axis labels lie outside the clip rectangle (x 49 and 531 against clip edges 57 and 523),
        // so they are drawn before clipRect is applied. The right-hand labels appear only when
        // there is BMI data, i.e. when detectYAxisScaleRange set a non-empty range.
        if (this.mTab == UserData.TAB_ADULT1 && mDatas.size() > 0) {
            // 体重、BMIタブでは、縦軸ラベルを動的に計算して、表示する。
            plotYAxisLabel1(canvas);
            if (this.axisY2ScaleMax > this.axisY2ScaleMin) {
                plotYAxisLabel2(canvas);
            }
        }

        // あらかじめ計算したグラフ領域で描画範囲を制限する
        canvas.clipRect(canvasClipRect);

        paint.setStrokeWidth(2);
        paint.setAntiAlias(true); // アンチエイリアスを施す

        // oldPt is reset before each series, so separate series are never joined to one another.
        Iterator<Point> it = points1.keySet().iterator();
        String type;
        while (it.hasNext()) {
            Point pt = it.next();
            type = points1.get(pt);

            drawCircleAndLine(canvas, pt, oldPt, type, color1, circle_r);

            oldPt = pt;
        }

        oldPt = null;
        it = points2.keySet().iterator();
        while (it.hasNext()) {
            Point pt = it.next();
            type = points2.get(pt);

            drawCircleAndLine(canvas, pt, oldPt, type, color2, circle_r);

            oldPt = pt;
        }

        oldPt = null;
        it = points3.keySet().iterator();
        while (it.hasNext()) {
            Point pt = it.next();
            type = points3.get(pt);

            drawCircleAndLine(canvas, pt, oldPt, type, color3, circle_r);

            oldPt = pt;
        }

        oldPt = null;
        it = points4.keySet().iterator();
        while (it.hasNext()) {
            Point pt = it.next();
            type = points4.get(pt);

            drawCircleAndLine(canvas, pt, oldPt, type, color4, circle_r);

            oldPt = pt;
        }
    }

    private void drawCircleAndLine(Canvas canvas, Point pt, Point oldPt, String type, int color, int circle_r) {
        paint.setColor(color);
        paint.setStrokeWidth(3.0f);

        // 線を引く
        if (oldPt != null) {
            // The line is drawn before the dot, so the dot covers the line's end.
            canvas.drawLine(oldPt.x, oldPt.y, pt.x, pt.y, paint);
        }
        // 点を描く

        // データ種別14と15の場合に限り、白抜きの丸を描く
        if (type.equals(UserData.TYPE_PRESS_E_MAX) || type.equals(UserData.TYPE_PRESS_E_MIN)) {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(pt.x, pt.y, circle_r, paint);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2.0f);
            canvas.drawCircle(pt.x, pt.y, circle_r - 1, paint);

            // 線で上書きされた１つ前の点も描き直す
            if (oldPt != null) {
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(oldPt.x, oldPt.y, circle_r, paint);
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2.0f);
                canvas.drawCircle(oldPt.x, oldPt.y, circle_r - 1, paint);
            }
        } else {
            // Filled dot for every type except the two E_ pressure series.
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(pt.x, pt.y, circle_r, paint);
        }
    }

    private void calcAndSetHeight() {
        // ウィンドウ幅から40dpを引いたものを最大幅としてスケールを計算する
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        int display_w = disp.getWidth(); // 幅（素子数）
        // Reference width 580 is mapped onto the screen width minus a 40dp margin.
        float maxW = (float) display_w - WNCommonUtil.convertDpToPixel(((Activity) mContext), 40); // 幅のスケール

        // 幅のスケール＝横幅をリファレンス幅で割った数値とする
        mGraphScale = maxW / 580;

        int calcH = 0;
        if (this.mTab == UserData.TAB_CHILD1 || this.mTab == UserData.TAB_CHILD2 || this.mTab == UserData.TAB_CHILD3) {
            // Child graphs use a 654:580 height-to-width ratio and the others are square; with
            // maxW 960 that gives 1082 and 960.
            calcH = (int) (maxW * 654 / 580);
        } else {
            calcH = (int) (maxW * 580 / 580);
        }

        // このViewの縦幅を設定
        android.view.ViewGroup.LayoutParams mParams = this.getLayoutParams();
        // getLayoutParams is non-null here because this runs after the view has been added to a
        // parent.
        mParams.height = calcH;
        this.setLayoutParams(mParams);

        // 画面レイアウトの縦幅も設定する
        if (mBgView != null) {
            mParams = mBgView.getLayoutParams();
            mParams.height = calcH;
            mBgView.setLayoutParams(mParams);
        }

    }

    /** 画面全幅との比較で縮小比率を算出する */
    private float calcDisplayRatio() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        int display_w = disp.getWidth(); // 幅（素子数）

        float refW = 580; // 幅のリファレンス

        // 画面内に収まるようにするためのスケール下方係数
        float refW980 = display_w - WNCommonUtil.convertDpToPixel(((Activity) mContext), 40); // 幅のスケール
        // Reference width over available width. For example, a 1080 px screen with a 120 px margin
        // gives 580/960 ≈ 0.604, so reference x 57 maps to about 94 screen pixels.
        return refW / refW980;
    }

    // キャンバスの有効範囲（グラフ内領域）を生成する
    private void createClipRect() {
        float startX=0, startY=0, endX=0, endY=0;
        switch (mTab) {
        case UserData.TAB_CHILD1:
        case UserData.TAB_CHILD2:
        case UserData.TAB_CHILD3:
            // These edges match the offsets and extents used by the calcX and calcY methods for
            // each tab. A tab not listed leaves all four at 0, giving an empty rectangle.
            startX=44; startY=31; endX=536; endY=577; //ClipRect左上、右下 px

            break;
        case UserData.TAB_ADULT1:
            startX=57; startY=31; endX=523; endY=503; //ClipRect左上、右下 px

            break;
        case UserData.TAB_ADULT2:
        case UserData.TAB_ADULT3:
            startX=57; startY=31; endX=559; endY=503; //ClipRect左上、右下 px

            break;
        }

        // For example, with a ratio of 0.604, endX 536 becomes 887.
        float ratio = calcDisplayRatio();
        // 座標値は縮小前の値なので、同じ縮小率で縮小する
        canvasClipRect = new Rect((int)(startX / ratio), (int)(startY / ratio), (int)(endX / ratio), (int)(endY / ratio)); //ClipRect左上、右下
    }

    @Override
    protected void onAttachedToWindow() {
        // Height and clip rectangle are computed once per attachment, from the screen width at
        // that moment.
        calcAndSetHeight();
        createClipRect();

        super.onAttachedToWindow();
    }

    private void detectYAxisScaleRange() {
        // グラフ上にプロットするデータから縦軸の最小値、最大値を決定する。
        double min1 = Double.MAX_VALUE;
        double max1 = Double.MIN_VALUE;
        double min2 = Double.MAX_VALUE;
        double max2 = Double.MIN_VALUE;

        Iterator<String> dateIterator = mDatas.keySet().iterator();
        while (dateIterator.hasNext()) {
            String date = dateIterator.next();
            Map<String, UserData> userDatas = mDatas.get(date);

            Iterator<String> dataKey = userDatas.keySet().iterator();
            while (dataKey.hasNext()) {
                String data_type_id = dataKey.next();
                UserData data = userDatas.get(data_type_id);
                double value = Double.valueOf(data.value);

                // Matches on the record's own data_type_id rather than the map key.
                if(data.data_type_id.equals(UserData.TYPE_WEIGHT_KG)) {
                    if(value < min1) {
                        min1 = value;
                    }
                    if (value > max1) {
                        max1 = value;
                    }
                }
                if(data.data_type_id.equals(UserData.TYPE_BMI)) {
                    if(value < min2) {
                        min2 = value;
                    }
                    if (value > max2) {
                        max2 = value;
                    }
                }
            } // dataKey.hasNext()
        }

        // 各値を10で切捨・切上して設定による内側の余白を作る。
        // 例）61.0(min)、63.3(max)→60～70
        this.axisY1ScaleMin = ((int) Math.floor(min1 / 10.0d)) * 10;
        // Adding 1 before rounding up keeps the maximum above the largest reading even when that
        // reading is a multiple of 10: 70.0 gives ceil(7.1) × 10 = 80. This keeps the range above
        // zero for calcYByWeight.
        this.axisY1ScaleMax = ((int) Math.ceil((max1 + 1) / 10.0d)) * 10;

        // With no BMI readings, min2 stays above max2, so both become 0; onDraw checks this to
        // skip the right-hand labels.
        if (min2 <= max2) {
            this.axisY2ScaleMin = ((int) Math.floor(min2 / 10.0d)) * 10;
            this.axisY2ScaleMax = ((int) Math.ceil((max2 + 1) / 10.0d)) * 10;
        } else {
            this.axisY2ScaleMin = 0;
            this.axisY2ScaleMax = 0;
        }
    }

    private void plotYAxisLabel1(Canvas canvas) {
        paint.setTextAlign(Paint.Align.RIGHT);

        // Y軸のラベルの描画位置を算出する
        int x = (int) (49 * mGraphScale);
        String labelString;
        float amariPerPitch = (float) 480 / 10; // １区間のピッチ＝480を目盛り数の10で割る

        for (int i = 0; i <= 9; i++) {
            // The step uses integer division: a 60 to 80 range gives a step of 2 and labels 60,
            // 62, …, 78. Only ten labels are drawn, the top one at reference y 503 − 48 × 9 = 71,
            // so the scale maximum itself has no label.
            labelString = Integer.toString(this.axisY1ScaleMin + (((this.axisY1ScaleMax - this.axisY1ScaleMin) / 10) * i));

            int y = (int) ((503 - amariPerPitch * i) * mGraphScale);
            plotYAxisLabel(canvas, x, y, labelString);
        }
    }

    /** 右側のＹ軸ラベルを描画する */
    private void plotYAxisLabel2(Canvas canvas) {
        paint.setTextAlign(Paint.Align.LEFT);

        // Y軸のラベルの描画位置を算出する
        int x = (int) (531 * mGraphScale);
        String labelString;
        float amariPerPitch = (float) 480 / 10; // １区間のピッチ＝480を目盛り数の10で割る

        for (int i = 0; i <= 9; i++) {
            labelString = Integer.toString(this.axisY2ScaleMin + (((this.axisY2ScaleMax - this.axisY2ScaleMin) / 10) * i));

            int y = (int) ((503 - amariPerPitch * i) * mGraphScale);
            plotYAxisLabel(canvas, x, y, labelString);
        }
    }

    /** 指定位置にＹ軸ラベルを描画する */
    private void plotYAxisLabel(Canvas canvas, int x, int y, String labelString) {
        // A 22-pixel reference font, scaled like the rest of the graph.
        int fontSize = (int) (22 * mGraphScale);

        paint.setColor(Color.rgb(0x55, 0x55, 0x55));
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // y軸の位置は、フォント（の文字の中心）が来るように微調整する。→拡大率も掛け算する
        canvas.drawText(labelString, x, y + (fontSize / 2 * mGraphScale), paint);
    }

}
