/*
 * Lists the current school's classes whose Movie Plus subscription can be edited, one row each
 * with a toggle button, and lets the user join or leave. A row button forwards its tap through the
 * ListView item-click path. onItemClick asks for confirmation, then postMoviePlusSetting posts to
 * the join or the leave endpoint. On success the server's class list replaces
 * GlobalVars.currentSchoolClses, which other code also reads, and the adapter is refilled from
 * that list. A header button opens the service's web page.
 */
package jp.sydatro.android.activity.school;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.sydatro.android.GlobalVars;
import jp.sydatro.android.R;
import jp.sydatro.android.activity.WebViewActivity;
import jp.sydatro.android.activity.WithBarActivity;
import jp.sydatro.android.lib.ExceptionReport;
import jp.sydatro.android.lib.WNEventListener;
import jp.sydatro.android.lib.WNEventListenerInterface;
import jp.sydatro.android.lib.WNImageButton;
import jp.sydatro.android.model.school.SchoolCls;
import jp.sydatro.android.network.SydatroNetworkRequest;
import jp.sydatro.android.util.WNAlertDialog;
import jp.sydatro.android.util.WNConfirmDialog;
import jp.sydatro.android.util.WNModalLoader;
import jp.sydatro.android.util.WNSchoolCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolMoviePlusSettingActivity extends WithBarActivity implements
    AdapterView.OnItemClickListener {

  private static final String TAG = "SchoolMoviePlusSettingActivity";

  @InjectView(R.id.listView)
  ListView mListView;

  /**
   * Built once in setAdapter and refilled in place by refresh, so onItemClick can look up the
   * tapped class by the position stored in the button tag.
   */
  ClsListAdapter mAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setSchoolBar();
    setTitleLabel("動画プラス");
    setContent(R.layout.activity_school_movie_plus_setting);
    // Injection must come after setContent, because mListView is looked up in the content just
    // set. setAdapter uses mListView, so it must run after injection.
    ButterKnife.inject(this);
    setNaviButtons();
    setOnClickListener();
    setAdapter();
  }

  private void setAdapter() {
    // Only classes kept by filterForEditableMoviePlus are shown; the refresh after a change
    // applies the same filter.
    mAdapter = new ClsListAdapter(this, SchoolCls.filterForEditableMoviePlus(GlobalVars.currentSchoolClses));
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(this);
  }

  private void setNaviButtons() {
    WNImageButton[] leftButtons = {
        (WNImageButton) getLayoutInflater().inflate(R.layout.parts_button_school_navi_back, null)
    };
    // Sets a single back button on the left; its tap reaches onClick through setOnClickListener.
    setNaviButtons(leftButtons, null, null);
  }

  @OnClick(R.id.btnAboutMoviePlus)
  public void onClickAboutMoviePlus() {
    // Opens the Movie Plus page at the URL from WNSchoolCommon.webUrl in WebViewActivity, under
    // the same title as this screen.
    startActivity(
        WebViewActivity.Companion.createIntent(
            getApplicationContext(),
            "動画プラス",
            WNSchoolCommon.webUrl("movie_plus"),
            true
        )
    );
  }


  @Override
  public void onClick(View v) {
    super.onClick(v);
    // The base class handles the tap first. Back then closes the screen with no result set.
    if (v.getId() == R.id.naviBackButton) {
      finish();
    }
  }

  private void setOnClickListener() {
    findViewById(R.id.naviBackButton).setOnClickListener(this);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The position comes from the tag that getView puts on the toggle button; that button is the
    // view getView passes to performItemClick.
    final SchoolCls cls = mAdapter.getItem((Integer) view.getTag());
    // Only taps forwarded from the toggle button act. Taps elsewhere on the row are ignored here.
    if (view.getId() == R.id.btnToggleMoviePlus) {
      // can_play true means the class is subscribed, so the tap asks to confirm leaving. Otherwise
      // it asks to confirm joining. Both dialogs call postMoviePlusSetting from onSuccess; their
      // onError does nothing.
      if (cls.can_play) {
        WNConfirmDialog.show(
            this,
            "退会の確認",
            "\"動画プラス\"から退会します。\n今月分の利用料金はかかりますが、いま退会してもよろしいですか？",
            new WNEventListener(this, new WNEventListenerInterface() {
              @Override
              public void onSuccess(Object json) {
                postMoviePlusSetting(cls);
              }

              @Override
              public void onError(String errorCode, Object data) {

              }
            })
        );
      } else {
        // With a null movie_plus_fee the message gives no amount; otherwise the fee is inserted
        // before the yen sign, so 500 shows as 500円.
        WNConfirmDialog.show(
            this,
            "申し込みの確認",
            cls.movie_plus_fee == null ?
                "\"動画プラス\"に申し込みを行います。\n月額料金がかかりますがよろしいですか？" :
                "\"動画プラス\"に申し込みを行います。\n月額料金" + cls.movie_plus_fee + "円がかかりますがよろしいですか？",
            new WNEventListener(this, new WNEventListenerInterface() {
              @Override
              public void onSuccess(Object data) {
                postMoviePlusSetting(cls);
              }

              @Override
              public void onError(String errorCode, Object data) {

              }
            })
        );
      }
    }
  }

  /**
   * Picks the endpoint and the result texts from cls.can_play at the time of the call. A
   * subscribed class goes to the leave endpoint and gets an empty result title. Other classes go
   * to the join endpoint, with a title and a payment note from the school.
   */
  private void postMoviePlusSetting(final SchoolCls cls) {
    final String endpoint;
    final String resultTitle;
    final String resultMessage;
    if (cls.can_play) {
      endpoint = "school/unregistMoviePlus";
      resultTitle = "";
      resultMessage = "\"動画プラス\"を退会しました";
    } else {
      endpoint = "school/registMoviePlus";
      resultTitle = "\"動画プラス\"に登録しました";
      resultMessage = "のちに学校から請求がありますので、学校の指示に従ってお支払いください。";
    }
    Map<String, String> args = new HashMap<>();
    // The server receives only the class id; the endpoint decides whether it is a join or a leave.
    args.put("cls_id", String.valueOf(cls.id));

    SydatroNetworkRequest wnRequest = SydatroNetworkRequest.getInstance();
    // The modal loader is shown before the request, and every path of both callbacks hides it.
    final WNModalLoader loader = new WNModalLoader(this);
    loader.show();
    final Activity activity = this;
    wnRequest.post(
        this,
        endpoint,
        args,
        new WNEventListener(this, new WNEventListenerInterface() {
          @Override
          public void onSuccess(Object response) {
            JSONObject json = (JSONObject) response;
            try {
              final JSONObject data = json.getJSONObject("data");
              final JSONArray jsonClses = data.getJSONArray("clses");
              // The shared list is replaced with the server's full list before filtering, so other
              // readers of GlobalVars.currentSchoolClses see the new can_play values.
              GlobalVars.currentSchoolClses = SchoolCls.newFromJsonArray(jsonClses);
              mAdapter.refresh(SchoolCls.filterForEditableMoviePlus(GlobalVars.currentSchoolClses));
            } catch (JSONException e) {
              ExceptionReport.log(e);
            }

            loader.hide();
            WNAlertDialog.show(activity, resultTitle, resultMessage);
          }

          @Override
          public void onError(String reason, Object reasonDetail) {
            // An error detail that is not JSON gets the network alert.
            if (!(reasonDetail instanceof JSONObject)) {
              loader.hide();
              WNAlertDialog.show(activity, getString(R.string.dialog_title_error), getString(R.string.alert_to_confirm_network));
              return;
            }
            JSONObject json = (JSONObject) reasonDetail;
            String errorStr;
            try {
              // An alert appears only when status is "0" or "false". It shows the server's error
              // text if that is non-empty, else a generic message. Any other status just closes
              // the loader.
              if (json.has("status") && (json.getString("status").equals("0") || json.getString("status").equals("false"))) {
                if (json.has("error") && !json.getString("error").isEmpty()) {
                  errorStr = json.getString("error");
                  WNAlertDialog.show(activity, "エラー", errorStr);
                } else {
                  WNAlertDialog.show(activity, "エラー", "送信内容のエラー");
                }
              }
            } catch (JSONException e) {
              ExceptionReport.log(e);
            }
            loader.hide();
          }
        })
    );
  }

  /**
   * Adapter over SchoolCls rows. The resource id is 0 because getView inflates its own row layout.
   */
  class ClsListAdapter extends ArrayAdapter<SchoolCls> {

    Context mContext;

    public ClsListAdapter(Context context, ArrayList<SchoolCls> list) {
      super(context, 0, 0, list);
      mContext = context;
    }

    /**
     * Clears the rows and re-adds every class, then notifies the list to redraw. An empty list
     * leaves no rows.
     */
    public void refresh(final ArrayList<SchoolCls> clses) {
      clear();
      for (SchoolCls cls : clses) {
        add(cls);
      }
      notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
      SchoolCls cls = getItem(position);
      // Recycled rows are reused as they are. Every per-row value below is reset on each call, so
      // a reused view never shows a previous class.
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Viewを準備
        convertView = inflater.inflate(R.layout.row_school_setting_movie_plus_cls, null);
      }

      final TextView mTextView = (TextView) convertView.findViewById(R.id.txtClsName);
      mTextView.setText(cls.name);

      final Button button = (Button) convertView.findViewById(R.id.btnToggleMoviePlus);
      // Subscribed classes get a bold name and a selected button; others get the default typeface
      // and an unselected button.
      if(cls.can_play) {
        mTextView.setTypeface(Typeface.DEFAULT_BOLD);
        button.setSelected(true);
      } else {
        mTextView.setTypeface(Typeface.DEFAULT);
        button.setSelected(false);
      }

      // The tag and listener are replaced on every bind, so a recycled button always carries its
      // current position.
      button.setTag(position);
      // Passes the tap to ListView.performItemClick with the button as the view, so onItemClick
      // sees its id and tag; parent is cast to ListView here.
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((ListView)parent).performItemClick(v, position, 0);
        }
      });

      return convertView;
    }
  }

}
