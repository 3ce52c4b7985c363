/*
 * Shows the regular-spot category from GlobalParam as a multi-column staggered grid, where each
 * cell holds the spot's name, brief text, star rating and icon. onCreate sets the cell size in
 * DefinitionAdv, fetches the spot list and wires the action-bar search button and cell taps.
 * onResume then attaches the adapter once, and the adapter reads the shared listSpot on every
 * call. Tapping a cell starts DetailSpotTestActivity with the category index and position, and the
 * search button starts SearchActivity with the same category. Images come from the shared
 * ImageDownLoader cache; when a spot's icon file is missing, a default picture is cached under its
 * path instead.
 */
package com.alnora.tiananmen;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnora.tiananmen.ForJson.SpotTypeClass;
import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.happytour.utils.FileHandler;
import com.alnora.tiananmen.happytour.utils.RingPlayer;
import com.alnora.tiananmen.happytour.utils.SpotPlace;
import com.alnora.tiananmen.image.ImageDownLoader;
import com.alnora.tiananmen.multilist.MultiColumnListView;
import com.alnora.tiananmen.multilist.PLA_AdapterView;
import com.alnora.tiananmen.multilist.ScaleImageView;
import com.alnora.tiananmen.search.SearchActivity;
import com.alnora.tiananmen.service.GlobalParam;
import com.alnora.tiananmen.ui.StatusBarTint;

import java.io.File;
import java.util.ArrayList;

public class SpotActivityTest extends Activity implements RingPlayer.OnStateChangedListener {

    private MultiColumnListView mAdapterView = null;
    private StaggeredAdapter mAdapter;
    /**
     * Spots of the category in spinnerindex. The adapter indexes this list directly, so grid
     * positions and the position sent to the detail screen are both indices into it.
     */
    private ArrayList<SpotPlace> listSpot;

    private ImageButton menu_back;
    private ImageButton menu_coordinate;
    private TextView tvTitle;

    /**
     * Category key passed to GlobalParam and forwarded to the search and detail screens. onCreate
     * sets it to GlobalParam.REGULAR_SPOTS, and nothing here changes it afterwards.
     */
    private int spinnerindex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before tvTitle.setText below, because this call is what looks up tvTitle and
        // menu_coordinate in the custom action-bar view.
        initActionBar();
        setContentView(R.layout.spottest);
        DefinitionAdv.forinit();

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Integer division happens first, so the margin is 2 pixels per whole inch of screen
        // width. For example, 1080 px at 480 dpi gives 1080/480 = 2, times 2.0 = 4, which leaves a
        // cell width of (1080 - 4) / 2 = 538.
        int margin = (int) (metrics.widthPixels / metrics.densityDpi * 2.0);
        DefinitionAdv.spotshowimgwidth = (metrics.widthPixels - margin) / 2;
        // Height equals width, so cells start square. getView keeps this square size only for the
        // default picture and rescales real icons to their own aspect ratio.
        DefinitionAdv.spotshowimgHeight = (metrics.widthPixels - margin) / 2;

        String strTitle = "";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras the title stays empty; with extras but no "title" key, getString
            // yields null.
            strTitle = bundle.getString("title");
        }
        tvTitle.setText(strTitle);

        GlobalParam mGlobalParam = GlobalParam.getInstance();
        spinnerindex = GlobalParam.REGULAR_SPOTS;
        SpotTypeClass.getInstance();
        listSpot = mGlobalParam.getSpotPlaces(spinnerindex);

        // The button comes from the action-bar layout lookup and may not be there, hence the null
        // check.
        if (menu_coordinate != null) {
            menu_coordinate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(SpotActivityTest.this, SearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    bundle.putInt("spinnerindex", spinnerindex);
                    bundle.putBoolean("forguid", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        //初始化View
        mAdapterView = (MultiColumnListView) findViewById(R.id.list);

        mAdapterView.setDrawSelectorOnTop(true);
        mAdapterView.setSelector(getResources().getDrawable(R.drawable.gridselector));

        mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {

                // The detail screen gets only the category and the tapped position, not the spot
                // object. Both forguid and forsearch are false for entries opened from this grid.
                Bundle bundle = new Bundle();
                bundle.putInt("spinnerindex", spinnerindex);
                bundle.putInt("listposi", position);
                bundle.putBoolean("forguid",false);
                bundle.putBoolean("forsearch",false);
                Intent localIntent;
                localIntent = new Intent(SpotActivityTest.this, DetailSpotTestActivity.class);
                localIntent.putExtras(bundle);
                startActivity(localIntent);
            }
        });
    }

    /**
     * 初始化标题
     */
    private void initActionBar(){
        StatusBarTint.tintActivity(this);
        ActionBar actionBar=getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_search);
        menu_back = (ImageButton)actionBar.getCustomView().findViewById(R.id.menu_back);
        menu_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView)actionBar.getCustomView().findViewById(R.id.txt_title);
        menu_coordinate = (ImageButton)actionBar.getCustomView().findViewById(R.id.menu_coordinate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any manual playback on the app-wide TTS service when this screen is destroyed.
        MyApp.getInstance().getTtsServcie().clearManualPlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is created only on the first resume, so returning to this screen reuses it
        // rather than rebuilding the grid.
        if (mAdapter == null) {
            mAdapter = new StaggeredAdapter(SpotActivityTest.this);
            mAdapterView.setAdapter(mAdapter);
        }
    }

    public class StaggeredAdapter extends BaseAdapter {

        final ImageDownLoader mImageDownLoader;

        private Context mContext;

        public StaggeredAdapter(Context context) {
            mContext = context;
            mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
        }

        @Override
        public int getCount() {
            // Read live from the activity field, so the grid reflects whatever list onCreate
            // stored.
            return listSpot.size();
        }

        @Override
        public Object getItem(int position) {
            return listSpot.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click listener uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SpotPlace mSpotPlace =  listSpot.get(position);

            ViewHolder holder;

            // Builds the holder once per newly inflated cell; recycled cells get it back through
            // the view tag.
            if (convertView == null) {

                LayoutInflater layoutInflator = LayoutInflater.from(parent.getContext());
                convertView = layoutInflator.inflate(R.layout.infos_list, null);

                holder = new ViewHolder();
                holder.imageView = (ScaleImageView)convertView.findViewById(R.id.news_pic);
                holder.contentView = (TextView)convertView.findViewById(R.id.news_title);
                holder.news_context = (TextView)convertView.findViewById(R.id.news_context);
                holder.ratingBar = (RatingBar)convertView.findViewById(R.id.ratingBar);

                convertView.setTag(holder);

                // Math.random() is in [0, 1), so the rounded value is 2 or 3, which staggers the
                // length of the brief text. It is set only on inflation, so a recycled cell keeps
                // its earlier line limit.
                int maxline =(int)Math.round(2+Math.random());
                holder.news_context.setMaxLines(maxline);

            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            holder.contentView.setText(mSpotPlace.getName());
            holder.news_context.setText(FileHandler.getFileContent(mSpotPlace.getSpotBriefPath()));

            // The score divided by 20 gives stars, so a score of 90 shows 4.5 stars and 100 shows
            // 5.
            float fScore = (float)((float)mSpotPlace.getScore()/20.0);
            holder.ratingBar.setRating(fScore);

            String path = mSpotPlace.getSpotIconPath();
            // The icon path becomes the image view's tag. For a missing file it is also the cache
            // key of the default picture.
            holder.imageView.setTag(path);
                            /* 加载图片 */
            Bitmap bitmap = null;
            File file = new File(path);

            // An existing icon file is taken from the shared cache; if that returns null, the
            // image view is left untouched.
            if(file.exists())
            {
                int iImgWidth;
                int iImgHeight;

                try {
                    bitmap = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
                    if(bitmap != null){
                        iImgWidth = bitmap.getWidth();
                        iImgHeight = bitmap.getHeight();
                        holder.imageView.setImageWidth(DefinitionAdv.spotshowimgwidth);
                        // Height follows the bitmap's aspect ratio at the fixed cell width, using
                        // integer math. For example, a 400x300 bitmap at width 538 gets
                        // 538*300/400 = 403.
                        holder.imageView.setImageHeight(DefinitionAdv.spotshowimgwidth*iImgHeight/iImgWidth);
                        holder.imageView.setImageBitmap(bitmap);
                    }
                }catch(OutOfMemoryError e1) {
                    String log = "StaggeredAdapter 190 内存溢出 " + e1.getMessage();
                    MyApp.appendLogContext(log);
                    e1.printStackTrace();
                    System.gc();

                    try {
                        bitmap = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(path);
                        if(bitmap != null){
                            iImgWidth = bitmap.getWidth();
                            iImgHeight = bitmap.getHeight();
                            holder.imageView.setImageWidth(DefinitionAdv.spotshowimgwidth);
                            holder.imageView.setImageHeight(DefinitionAdv.spotshowimgwidth*iImgHeight/iImgWidth);
                            holder.imageView.setImageBitmap(bitmap);
                        }
                    }catch(OutOfMemoryError e2) {
                        MyApp.appendLogContext("StaggeredAdapter 连续内存溢出 " + e2.getMessage());
                        System.gc();
                    }
                }
            }
            else{
                // With no icon file, the cell uses the square default size and the bundled default
                // picture, which is also cached under this spot's path.
                holder.imageView.setImageWidth(DefinitionAdv.spotshowimgwidth);
                holder.imageView.setImageHeight(DefinitionAdv.spotshowimgHeight);

                bitmap = BitmapFactory.decodeResource(MyApp.getInstance().getResources(), R.drawable.defaultpicture);
                mImageDownLoader.addBitmapToMemoryCache(path, bitmap);
                holder.imageView.setImageBitmap(bitmap);
            }

            return convertView;
        }

        class ViewHolder{
            ScaleImageView imageView;
            TextView contentView;
            TextView timeView;
            RatingBar ratingBar;
            TextView news_context;
        }
    }


    /**
     * These callbacks are required by RingPlayer.OnStateChangedListener, and none of them does
     * anything on this screen.
     */
    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onStartOnlinePlay(String path) {
    }

    @Override
    public void onOnlinePlayStop() {
    }

    @Override
    public void onPauseEvent(String path,float time) {
    }

}
