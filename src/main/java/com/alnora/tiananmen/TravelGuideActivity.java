/*
 * Shows the travel guides listed in a guide file under DefinitionAdv.SUMMERPALACE_REPORT_PATH.
 * Each row shows the guide's name, author, note with spaces stripped, and a cached icon. initView
 * parses the file into list, which both the adapter and forintent read by position, and shows an
 * empty-state layout when the file has no entries. A row tap calls forintent directly unless
 * checkNetworkStatus reports 2 and the "wifiremind" preference is unset, in which case wifidialog
 * asks first and its OK button calls forintent. CallDetailGuide then opens DetailGuideActivity
 * when a network is present and shows a toast otherwise.
 */
package com.alnora.tiananmen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.tiananmen.dialog.CustomAlterDialogforcheck;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.FileHandler;
import com.alnora.tiananmen.happytour.utils.GenUtil;
import com.alnora.tiananmen.happytour.utils.SpotGuide;
import com.alnora.tiananmen.image.ImageDownLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TravelGuideActivity extends BaseActivity{
    /**
     * The dialog from the latest wifidialog call, kept so that the next call can dismiss it first.
     */
    private CustomAlterDialogforcheck mInfoDialog;
    private static final String TAG = "TravelGuideActivity";
    private ListView lvGuide;
    private GuideAdapter adapter;

    private ImageButton menu_back;

    /**
     * 指南列表
     */
    private List list;
    /**
     * Empty-state layout that initView makes visible when the parsed guide list has no entries.
     */
    LinearLayout ifempty;
    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so that Umeng records each visit to this
        // page.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DefinitionAdv.forinit();
        setContentView(R.layout.spot_guide);

        String strTitle = "";

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            strTitle = bundle.getString("title");
        }

        TextView tvTitle = (TextView)findViewById(R.id.txt_title);
        tvTitle.setText(strTitle);
        ifempty=(LinearLayout)findViewById(R.id.ifempty);

        initView();
    }

    private void initView()
    {
                    /* 获取游记介绍 */
        list = FileHandler.parseGuidesInfo(DefinitionAdv.SUMMERPALACE_REPORT_PATH
                + DefinitionAdv.SUMMERPALACE_GUIDE_FILE);
        System.out.println("list的大小："+list.size());
        // An empty list still gets the adapter below, so the list view shows no rows while the
        // empty-state layout is visible.
        if(list.size()==0){
            ifempty.setVisibility(View.VISIBLE);
        }
        if (list != null)
        {
            Log.i(TAG, "list.size=" + list.size());
            adapter = new GuideAdapter();
            lvGuide = (ListView) findViewById(R.id.lv_guides);
            lvGuide.setAdapter(adapter);

            lvGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView parent, View view, final int position, long id)
                {
                    // This is the same "first_pref" store that wifidialog writes to. Preferences
                    // with the same name are shared across the app, so a checked box in the dialog
                    // stops later prompts.
                    SharedPreferences preferencedata =getSharedPreferences("first_pref", MODE_PRIVATE);
                    //哪一种连接方式。0为无网络，1为手机网络，2为 WIFI 网络。
                    if(MyApp.checkNetworkStatus(MyApp.getInstance())==2&&!preferencedata.getBoolean("wifiremind",false)){
                            wifidialog(position);}
                    else{
                        forintent(position);
                    }

                }
            });

            menu_back = (ImageButton) findViewById(R.id.menu_back);
            menu_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    exitActivityAnimation();
                }
            });
        }
    }
    /**
     * Resolves a row position to a guide. An out-of-range position does nothing, and a null entry
     * is passed on with an empty name and file.
     */
    private void forintent(int pos){
        SpotGuide guide = null;
        if (list != null)
        {
            if (pos >= 0 && pos < list.size())
            {
                guide = (SpotGuide)list.get(pos);
                String strGuideName = "";
                String strGuideFile = "";

                if (guide != null)
                {
                    strGuideName = guide.getName();
                }
                if (guide != null)
                {
                    strGuideFile = guide.getFile();
                }
                CallDetailGuide(strGuideName, strGuideFile);
            }
        }
    }
    class GuideAdapter extends BaseAdapter
    {
        public GuideAdapter()
        {
        }

        public int getCount() {
            // A null list counts as zero rows.
            return list == null ? 0 : list.size();
        }

        /**
         * Returns null for an out-of-range position, and getView then leaves that row's texts and
         * icon unset.
         */
        public Object getItem(int position) {
            Object object = null;
            if (list != null)
            {
                if (position >= 0 && position < list.size())
                {
                    object = list.get(position);
                }
            }
            return object;
        }

        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(TravelGuideActivity.this).inflate(
                        R.layout.spot_item, null);
                holder.mimageView = (ImageView) convertView
                        .findViewById(R.id.iv_ico);
                holder.simageView=(ImageView) convertView.findViewById(R.id.main_player);
                // The player icon in the shared spot_item layout is hidden for guides. This
                // happens once at inflation, and recycled rows keep it hidden.
                holder.simageView.setVisibility(View.GONE);
                holder.tvTitle = (TextView) convertView
                        .findViewById(R.id.tv_spot_tile);
                holder.jieshao=(TextView) convertView
                        .findViewById(R.id.tv_spot_small_tile);

                holder.tv_spot_author=(TextView) convertView
                        .findViewById(R.id.tv_spot_author);
                convertView.setTag(holder);


            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // The author view is made visible on every bind, whether the row is new or recycled.
            holder.tv_spot_author.setVisibility(View.VISIBLE);
            SpotGuide guide = (SpotGuide)getItem(position);

            if (guide != null)
            {
                holder.tvTitle.setText(guide.getName());

                holder.tv_spot_author.setText(guide.getAuthor());
                GenUtil.print(TAG,"guide.getNote() " + guide.getNote());
                // replaceAll takes regular expressions, here removing CR LF pairs and every space.
                // For example, the note "Old Summer" plus a CR LF line break plus "Palace" is
                // shown as "OldSummerPalace".
                holder.jieshao.setText(guide.getNote().replaceAll("\r\n","").replaceAll(" ",""));
                final ImageDownLoader mImageDownLoader = ImageDownLoader.getShareImageDownLoader();

                Bitmap bmp = null;
                // Icons sit in a guide_icons folder under the report path and are loaded at
                // DefinitionAdv.iConSize through the shared cache.
                bmp = mImageDownLoader.showCacheFromBigBitmap(DefinitionAdv.SUMMERPALACE_REPORT_PATH
                        + "guide_icons/" + guide.getThumb(), DefinitionAdv.iConSize);

                // Setting the default picture on a null result stops a recycled row from still
                // showing the previous guide's icon.
                if (bmp == null)
                {
                    holder.mimageView.setImageDrawable(getResources().getDrawable(R.drawable.defaultpicture));
                }
                else
                {
                    holder.mimageView.setImageBitmap(bmp);
                }

            }
            return convertView;
        }

    }

    private class ViewHolder
    {
        private TextView conttitle;
        private ImageView mimageView;
        private ImageView simageView;
        private TextView tvTitle;
        private TextView tv_spot_author;
        private TextView jieshao;
    }
    private void dismissInfoDialog()
    {
        if (mInfoDialog != null)
        {
            mInfoDialog.dismiss();
        }
    }
    private void wifidialog(final int pos ){
        // Closing any earlier dialog first keeps at most one on screen and leaves mInfoDialog
        // pointing at the one that is shown.
        dismissInfoDialog();


        mInfoDialog = new CustomAlterDialogforcheck(TravelGuideActivity.this);
        String t1 = getResources().getString(R.string.wifi_disconnect_online_warning);
        String t2 = getResources().getString(R.string.title_wifi_disconnect);

        mInfoDialog.setTitle(t2);

        GenUtil.print(TAG, "t1 " + t1);

        mInfoDialog.setIcon(R.drawable.icon);

        mInfoDialog.setMessage(t1);

        mInfoDialog.setPositiveName(R.string.btn_ok);
        mInfoDialog.setNegativeName(R.string.text_dialog_cancle);


        mInfoDialog.setCheckClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference follows the checkbox as soon as it changes, and commit writes it
                // synchronously. cancelclickable receives false when the box is checked and true
                // when it is cleared.
                if(mInfoDialog.ischeck()){
                    SharedPreferences preferences =MyApp.getInstance().getSharedPreferences("first_pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor =preferences.edit();
                    editor.putBoolean("wifiremind", true);
                    editor.commit();
                    mInfoDialog.cancelclickable(false);
                }
                else{
                    SharedPreferences preferences =MyApp.getInstance().getSharedPreferences("first_pref", MODE_PRIVATE);
                    SharedPreferences.Editor editor =preferences.edit();
                    editor.putBoolean("wifiremind", false);
                    editor.commit();
                    mInfoDialog.cancelclickable(true);
                }

            }
        });

        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK continues with the row that was tapped; the network check in CallDetailGuide
                // still applies.
                forintent(pos);
                mInfoDialog.dismiss();
            }
        });

        mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; a checkbox choice that was already stored stays
                // in effect.
                mInfoDialog.dismiss();
            }
        });

        mInfoDialog.show();
    }

    private void CallDetailGuide(String strGuideName, String strGuideFile)
    {
        // A status of 0 stops the detail screen from opening and shows a toast instead; any other
        // value opens it with the guide's name and file.
        int net_status = MyApp.checkNetworkStatus();
        if (net_status != 0)
        {
            Bundle bundle = new Bundle();
            bundle.putString("guide_name", strGuideName);
            bundle.putString("guide_file", strGuideFile);

            Intent localIntent = new Intent(this, DetailGuideActivity.class);
            localIntent.putExtras(bundle);
            startActivity(localIntent);
            startActivityAnimation();
        }
        else
        {
            Toast.makeText(this, getString(R.string.data_disconnect), Toast.LENGTH_SHORT).show();
        }
    }
}
