/*
 * Builds a short list of feature suggestions, optionally headed by a rate-us row, with flag
 * choosing which two of three feature entries are offered. When GlobleUtils.isChargeScreenDisplay
 * is false, a settings entry is put first, so titles, contents, images and classes each hold three
 * index-aligned items; otherwise they hold two. The constructor picks two distinct indices at
 * random once, and getView maps rows to those indices. The "high_opinion" preference decides
 * whether two suggestion rows are shown, or three with a rating prompt first.
 */
package com.talterel.clean.booster.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.activity.CpuCoolerActivity;
import com.talterel.clean.booster.activity.JunkCleanActivity;
import com.talterel.clean.booster.activity.PhoneBoostActivity;
import com.talterel.clean.booster.activity.SettingActivity;
import com.talterel.clean.booster.dialog.PraiseDialog;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.GlobleUtils;

import java.util.ArrayList;
import java.util.Vector;

public class CpuCoolerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<String> titles;
    private ArrayList<String> contents;
    /**
     * Two distinct indices into titles, contents, images and classes; chosen once in the
     * constructor, so the rows stay fixed for this adapter's life.
     */
    private ArrayList<Integer> randomItem;
    /**
     * The only value getItemViewType returns; getView also compares it with getViewTypeCount to
     * pick the two-row or three-row layout.
     */
    private static final int resource_type = 1;
    /**
     * 0 leaves out the cpu_list_0 entry, 1 leaves out cpu_list_1, and any other value leaves out
     * cpu_list_2.
     */
    private int flag;
    private int[] images;
    /**
     * Read once at construction with a default of false; true gives two rows, false adds the
     * rating row.
     */
    private boolean show;
    /**
     * Activity started for each entry, at the same index as its title, content and image.
     */
    Class<?>[] classes = null;

    public CpuCoolerAdapter(Context mContext, int flag) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.flag = flag;
        show = ConfigUtils.getBoolean(mContext, "high_opinion", false);

        titles = new ArrayList<String>();
        contents = new ArrayList<String>();
        randomItem = new ArrayList<Integer>();

        // Offers cpu_list_1 and cpu_list_2, launching PhoneBoostActivity and CpuCoolerActivity.
        if (flag == 0) {
            titles.add(mContext.getResources().getString(
                    R.string.cpu_list_1_title));
            titles.add(mContext.getResources().getString(
                    R.string.cpu_list_2_title));
            contents.add(mContext.getResources().getString(
                    R.string.cpu_list_1_content));
            contents.add(mContext.getResources().getString(
                    R.string.cpu_list_2_content));

            // Inserting at index 0 in titles and contents, and putting ad_charge and
            // SettingActivity first in the arrays, keeps all four collections aligned at three
            // items.
            if (!GlobleUtils.isChargeScreenDisplay(this.mContext)) {
                titles.add(0, mContext.getResources().getString(
                        R.string.cpu_list_3_title));
                contents.add(0, mContext.getResources().getString(
                        R.string.cpu_list_3_content));
                images = new int[]{R.mipmap.ad_charge,
                        R.mipmap.ad_boost, R.mipmap.ad_cooler};
                classes = new Class[]{SettingActivity.class,
                        PhoneBoostActivity.class,
                        CpuCoolerActivity.class
                };
            } else {
                images = new int[]{R.mipmap.ad_boost,
                        R.mipmap.ad_cooler};
                classes = new Class[]{
                        PhoneBoostActivity.class,
                        CpuCoolerActivity.class
                };
            }
        } else if (flag == 1) {
            // Offers cpu_list_0 and cpu_list_2, launching JunkCleanActivity and CpuCoolerActivity,
            // with the same optional settings entry first.
            titles.add(mContext.getResources().getString(
                    R.string.cpu_list_0_title));
            titles.add(mContext.getResources().getString(
                    R.string.cpu_list_2_title));
            contents.add(mContext.getResources().getString(
                    R.string.cpu_list_0_content));
            contents.add(mContext.getResources().getString(
                    R.string.cpu_list_2_content));

            if (!GlobleUtils.isChargeScreenDisplay(this.mContext)) {
                titles.add(0, mContext.getResources().getString(
                        R.string.cpu_list_3_title));
                contents.add(0, mContext.getResources().getString(
                        R.string.cpu_list_3_content));
                images = new int[]{R.mipmap.ad_charge,
                        R.mipmap.ad_clean, R.mipmap.ad_cooler};
                classes = new Class[]{SettingActivity.class,
                        JunkCleanActivity.class,
                        CpuCoolerActivity.class
                };
            } else {
                images = new int[]{R.mipmap.ad_clean,
                        R.mipmap.ad_cooler};
                classes = new Class[]{JunkCleanActivity.class,
                        CpuCoolerActivity.class
                };
            }
        } else {
            // Offers cpu_list_0 and cpu_list_1, launching JunkCleanActivity and
            // PhoneBoostActivity.
            titles.add(mContext.getResources().getString(
                    R.string.cpu_list_0_title));
            titles.add(mContext.getResources().getString(
                    R.string.cpu_list_1_title));
            contents.add(mContext.getResources().getString(
                    R.string.cpu_list_0_content));
            contents.add(mContext.getResources().getString(
                    R.string.cpu_list_1_content));


            if (!GlobleUtils.isChargeScreenDisplay(this.mContext)) {
                titles.add(0, mContext.getResources().getString(
                        R.string.cpu_list_3_title));
                contents.add(0, mContext.getResources().getString(
                        R.string.cpu_list_3_content));
                images = new int[]{R.mipmap.ad_charge,
                        R.mipmap.ad_clean, R.mipmap.ad_boost};
                classes = new Class[]{SettingActivity.class,
                        JunkCleanActivity.class,
                        PhoneBoostActivity.class
                };
            } else {
                images = new int[]{R.mipmap.ad_clean,
                        R.mipmap.ad_boost};
                classes = new Class[]{JunkCleanActivity.class,
                        PhoneBoostActivity.class
                };
            }
        }

        // pick two distinct random entries to show
        Vector<Integer> temp = new Vector<>();
        // Each draw floors Math.random() times the size to an index from 0 to size-1 and redraws
        // while it is taken. With three entries, draws of 1, 1 and 0 give randomItem [1, 0]; with
        // two entries both indices are always used and only their order varies.
        for (int i = 0; i < 2; i++) {
            int r = (int) (Math.random() * titles.size());
            while (temp.contains(r)) {
                r = (int) (Math.random() * titles.size());
            }
            temp.add(r);
            randomItem.add(r);
        }


    }

    @Override
    public int getCount() {
        // Two suggestion rows when a rating is already recorded, otherwise the rating row plus
        // two.
        if (show)
            return 2;
        else
            return 3;
    }

    private static class CpuHolder {
        ImageView icon, btn1;
        LinearLayout ll_total;
        TextView title, content;
    }

    private static class CpuHolder1 {
        LinearLayout ll_total1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One when show is true and two otherwise; getView relies on this to tell the layouts
        // apart.
        if (show)
            return resource_type;
        else
            return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so all rows use CpuHolder and any convertView can be
        // reused for any position.
        return resource_type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // rt_type always equals resource_type, so the holder branch below runs for every row.
        int rt_type = getItemViewType(position);
        int mt_type = getViewTypeCount();
        if (resource_type == rt_type) {
            CpuHolder cpuHolder = null;
            if (convertView == null) {
                cpuHolder = new CpuHolder();
                convertView = inflater.inflate(R.layout.item_cpu_cooler, null);
                cpuHolder.icon = convertView.findViewById(R.id.iv_icon);
                cpuHolder.title = convertView.findViewById(R.id.title);
                cpuHolder.content = convertView.findViewById(R.id.content);
                cpuHolder.btn1 = convertView.findViewById(R.id.btn1);
                cpuHolder.ll_total = convertView.findViewById(R.id.ll_cpu);
                convertView.setTag(cpuHolder);
            } else {
                cpuHolder = (CpuHolder) convertView.getTag();
            }

            // getViewTypeCount equals resource_type only when show is true, so this is the two-row
            // case with row 0 on the first pick and row 1 on the second.
            if (mt_type == resource_type) {
                if (position == 0) {
                    // For flag 0 with the settings entry, randomItem [2, 0] puts cpu_list_2 with
                    // ad_cooler here, and a tap starts CpuCoolerActivity.
                    cpuHolder.title.setText(titles.get(randomItem.get(0)));
                    cpuHolder.content.setText(contents.get(randomItem.get(0)));
                    cpuHolder.icon.setImageResource(images[randomItem.get(0)]);
                    // Bound to the whole row container and replaced on each bind, so a reused row
                    // launches the activity of the entry it now shows.
                    cpuHolder.ll_total.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mContext.startActivity(new Intent(mContext, classes[randomItem.get(0)]));
                        }
                    });
                } else if (position == 1) {
                    cpuHolder.title.setText(titles.get(randomItem.get(1)));
                    cpuHolder.content.setText(contents.get(randomItem.get(1)));
                    cpuHolder.icon.setImageResource(images[randomItem.get(1)]);
                    cpuHolder.ll_total.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mContext.startActivity(new Intent(mContext, classes[randomItem.get(1)]));
                        }
                    });
                }
            } else {
                // Three-row case: position 0 asks for a rating, which sets "high_opinion", and the
                // suggestions are shifted by one.
                if (position == 0) {
                    cpuHolder.title.setText(R.string.rate_us_title);
                    cpuHolder.content.setText(R.string.rate_us_content);
                    cpuHolder.icon.setImageResource(android.R.drawable.btn_star_big_on);
                    cpuHolder.ll_total.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shown with the MyDialog style from this adapter's context.
                            new PraiseDialog(mContext, R.style.MyDialog).show();
                        }
                    });
                } else if (position == 1) {
                    // Row 1 takes the first pick, since row 0 is the rating prompt.
                    cpuHolder.title.setText(titles.get(randomItem.get(0)));
                    cpuHolder.content.setText(contents.get(randomItem.get(0)));
                    cpuHolder.icon.setImageResource(images[randomItem.get(0)]);
                    cpuHolder.ll_total.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mContext.startActivity(new Intent(mContext, classes[randomItem.get(0)]));
                        }
                    });
                } else if (position == 2) {
                    // Row 2 takes the second pick.
                    cpuHolder.title.setText(titles.get(randomItem.get(1)));
                    cpuHolder.content.setText(contents.get(randomItem.get(1)));
                    cpuHolder.icon.setImageResource(images[randomItem.get(1)]);
                    cpuHolder.ll_total.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mContext.startActivity(new Intent(mContext, classes[randomItem.get(1)]));
                        }
                    });
                }
            }
        }
        return convertView;
    }

}
