/*
 * Shows a list of size thresholds, checks the one stored under "largesize" (default "10M"), and
 * broadcasts a new pick in the "filesize" extra before closing. onCreate reads the stored value,
 * then builds the adapter, whose constructor turns that value into a per-row checked map. getView
 * draws each row's check image from that map and wires up the row's clicks. The dialog itself
 * never writes the setting.
 */
package com.talterel.clean.booster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.utils.ConfigUtils;

import java.util.HashMap;

public class LargeFilesDialog extends Dialog {

	/**
	 * Row labels in display order; a position indexes both this array and isSelected.
	 */
	String[] file_sizes = {"5M","10M","20M","50M","100M"};
	Context context;
	ListView file_Size_List;
	String size;
	private HashMap<Integer, Boolean> isSelected;
	public LargeFilesDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.large_file_size_list);
		
		// Read before the adapter is built, because the adapter constructor compares each label
		// with this value.
		size = ConfigUtils.getString(context, "largesize", "10M");
		
		file_Size_List = (ListView) findViewById(R.id.files_size_list);
		file_Size_List.setAdapter(new FilesSizeListAdapter());
		file_Size_List.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LargeFilesDialog.this.dismiss();
			}
			
		});
	}
	
	class FilesSizeListAdapter extends BaseAdapter{
		public FilesSizeListAdapter(){
			// For example, a stored "20M" gives true at position 2 and false elsewhere; a value
			// that matches no label leaves every row unchecked.
			isSelected = new HashMap<Integer, Boolean>();
			for(int i=0;i<file_sizes.length;i++){
				if(file_sizes[i].equals(size)){
					isSelected.put(i, true);
				}else{
					isSelected.put(i, false);
				}
			}
		}
		@Override
		public int getCount() {
			return file_sizes.length;
		}

		@Override
		public Object getItem(int position) {
			
			return file_sizes[position];
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			View view;
			// Reuses a recycled row and its holder, so the child lookups run only once per
			// inflated row.
			if(convertView == null){
				holderView = new HolderView();
				view = LayoutInflater.from(context).inflate(
	    				R.layout.file_size_list_item, null);
				holderView.file_size = (TextView) view
						.findViewById(R.id.file_size);
				holderView.file_size_select = (ImageView) view
						.findViewById(R.id.file_size_select);
				holderView.rl_large_files = (RelativeLayout) view
						.findViewById(R.id.rl_large_files);
				view.setTag(holderView);
			}else{
				view = convertView;
				holderView = (HolderView)view.getTag();
			}
			
			holderView.file_size.setText(file_sizes[position]);
			// Listeners are set again on each call because a recycled row may now show a different
			// position; the check image acts only when its row is unchecked.
			holderView.file_size_select.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!isSelected.get(position)) {
						isSelected.put(position, true);
						Intent intent = new Intent("com.change.filesize");
						intent.putExtra("filesize", file_sizes[position]);
						context.sendBroadcast(intent);
						LargeFilesDialog.this.dismiss();
					}
				}
			});
			if (isSelected.get(position)) {
				holderView.file_size_select
						.setBackgroundResource(R.drawable.btn_check_on_selected);
			} else {
				holderView.file_size_select
						.setBackgroundResource(R.drawable.btn_check_off_selected);
			}
			// The row click broadcasts its label without consulting isSelected, so it fires even
			// for the current choice.
			holderView.rl_large_files.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent("com.change.filesize");
					intent.putExtra("filesize", file_sizes[position]);
					context.sendBroadcast(intent);
					LargeFilesDialog.this.dismiss();
				}
			});
			return view;
		}
		
	}
	class HolderView{
		TextView file_size;
		ImageView file_size_select;
		RelativeLayout rl_large_files;
	}
}
