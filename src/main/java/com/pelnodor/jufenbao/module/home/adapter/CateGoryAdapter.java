/*
 * Binds a list of CateGoryModel entries into cate_gory_item rows, each showing an image, a title
 * and content. A tap on a row's download view is passed to a BackCall with that entry's buy URL.
 * setList must supply a list before the adapter is attached to a list view, and setCall must be
 * called before any tap, because neither field is checked for null.
 */
package com.pelnodor.jufenbao.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.module.home.model.CateGoryModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CateGoryAdapter extends BaseAdapter {
	private Context			mContext;
	private LayoutInflater	mInflater;
	private List<CateGoryModel>	list;
	private ImageLoader loader;
	private BackCall call;

	public void setCall(BackCall call) {
		this.call = call;
	}

	public CateGoryAdapter(Context context){
		super();
		mContext=context;
		mInflater=LayoutInflater.from(context);
	}
	
	



	@Override
	public int getCount() {
		// Throws NullPointerException until setList has supplied a list.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		@ViewInject(R.id.gory_content)private TextView gory_content;
		@ViewInject(R.id.gory_download)private TextView gory_download;
		@ViewInject(R.id.gory_title)private TextView gory_title;
		@ViewInject(R.id.iv_img)private ImageView iv_img;
	}
	
	
	
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and injected only for a new row; a recycled row reuses the holder
		// kept in its tag, so the layout IDs must match the ViewHolder annotations.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.cate_gory_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		loader=ImageLoader.getInstance();
		loader.displayImage(list.get(position).getImg_url(),holder.iv_img);
		holder.gory_title.setText(list.get(position).getTitle());
		holder.gory_content.setText(list.get(position).getContent());
		
		
		
		
		// A fresh listener replaces the one from the row's earlier binding, so a recycled row
		// reports the URL of its current position.
		holder.gory_download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				call.deal(R.id.gory_download, list.get(position).getBuy_url());
			}
		});
		
		
		
		
		return convertView;
	}



	public List<CateGoryModel> getList() {
		return list;
	}



	public void setList(List<CateGoryModel> list) {
		this.list = list;
	}

	
	
}
