/*
 * Lists the tour routes from GlobalParam, one row per route, each showing a numbered label and the
 * route's stops joined with arrows. initRouteList builds the display strings in routeListTitle at
 * the same indices as routeList, and the adapter reads both lists by position. Tapping a row
 * records and saves its index in GlobalParam, then opens TourLineMapActivity. The back button
 * opens AudioTourTestActivity with a slide animation and finishes this one.
 */
package com.alnora.tiananmen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.tiananmen.happytour.utils.DefinitionAdv;
import com.alnora.tiananmen.service.GlobalParam;

import java.util.ArrayList;
import java.util.List;

public class TourLineActivity extends Activity {
    private ListView lvView;
    private viewAdapter adapter;
    ImageButton menu_back;

    /**
     * Each inner list holds one route's stop names in order. initRouteList replaces the whole
     * list.
     */
    List<List<String>> routeList = new ArrayList<List<String>>();

    /**
     * Display string for each route, at the same index as its entry in routeList.
     */
    ArrayList<String> routeListTitle = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DefinitionAdv.forinit();

        setContentView(R.layout.spot_around);

        String strTitle = "";

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            strTitle = bundle.getString("title");
        }

        TextView tvTitle = (TextView)findViewById(R.id.txt_title);
        tvTitle.setText(strTitle);

        initView();
    }

    // 新路线
    private void initRouteListNew()
    {
        GlobalParam.getRouteListNew();
    }

    private void initRouteList()
    {
        routeList.clear();
        // Titles are appended below, so without this clear a second call would add every route a
        // second time.
        routeListTitle.clear();
        routeList =	GlobalParam.getRouteList();

        for(int i = 0; i < routeList.size(); i++)
        {
            List<String> titleList=  routeList.get(i);
            String info = "";
            // Joins the stops with " --> " except after the last one. For example, ["A", "B", "C"]
            // becomes "A --> B --> C", a one-stop route is just its name, and an empty route gives
            // "".
            for(int j = 0; j < titleList.size(); j++)
            {
                info += titleList.get(j);
                if(j<(titleList.size()-1))//最后一位不添加“-->”
                {
                    info += " --> ";
                }
            }
            routeListTitle.add(info);
        }
    }

    private void initView()
    {
        initRouteList();

        menu_back = (ImageButton) findViewById(R.id.menu_back);
        menu_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not simply finish: it explicitly starts AudioTourTestActivity with a
                // right-slide animation and only then finishes.
                Intent intent = new Intent(TourLineActivity.this, AudioTourTestActivity.class);
                startActivity(intent);
                overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_right_out);
                finish();
            }
        });

        adapter = new viewAdapter();
        lvView = (ListView) findViewById(R.id.lv_around);
        lvView.setAdapter(adapter);

        lvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView arg0, View arg1, int position,
                                    long arg3) {

                Intent intent = new Intent(TourLineActivity.this, TourLineMapActivity.class);

                // The intent carries no extras. The chosen route is recorded only through
                // GlobalParam, and it is saved before the map activity starts.
                GlobalParam.getInstance().setLastTourLineIndex(position);
                GlobalParam.getInstance().SaveObjectData();

                startActivity(intent);

            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    class viewAdapter extends BaseAdapter
    {
        public viewAdapter()
        {



        }

        public int getCount() {

            // The row count comes from routeList while the row text comes from routeListTitle;
            // after initRouteList both lists have the same size.
            return routeList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(
                        TourLineActivity.this).inflate(R.layout.spot_tour_line_item, null);
                holder.tv_line_name = (TextView) convertView
                        .findViewById(R.id.tv_line_name);
                holder.tv_line_title = (TextView) convertView
                        .findViewById(R.id.tv_line_title);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are numbered from 1, so position 0 shows the label followed by " 1".
            String info = getString(R.string.tab_tour_line_item) + " " + (position + 1);

            holder.tv_line_name.setText(info);
            holder.tv_line_title.setText(routeListTitle.get(position));

            return convertView;
        }

    }
    /**
     * Holder that viewAdapter keeps on each recycled row for its two text views.
     */
    private class ViewHolder
    {
        private TextView tv_line_name;
        private TextView tv_line_title;
    }
}
