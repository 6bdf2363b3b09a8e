/*
 * Shows square image cells, each one third of the screen wide. The owner sets type, the list and
 * isUpdateThrid before the cells are drawn. Type 1 loads every model's remote image through
 * ImageLoader. Type 2 shows local bitmaps, caps the cells at three and can end them with a
 * placeholder drawable.
 */
package com.pelnodor.jufenbao.module.center.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnodor.jufenbao.R;
import com.pelnodor.jufenbao.base.BackCall;
import com.pelnodor.jufenbao.module.center.model.SendImgModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SendWSImgAdapter extends BaseAdapter {

	private List<SendImgModel> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Read only when type is 2: while false, the last cell shows the placeholder drawable instead
	 * of a bitmap.
	 */
	private boolean isUpdateThrid;
	private BackCall call;
	/**
	 * Chooses both the count rule in getCount and the image source in getView. It defaults to 0,
	 * which takes the non-1 count branch and the ImageLoader display path.
	 */
	private int type;
	
	
	 public void setUpdateThrid(boolean isUpdateThrid) {
		this.isUpdateThrid = isUpdateThrid;
	}
	public void setCall(BackCall call) {
		this.call = call;
	}
	public void setType(int type) {
		this.type = type;
	}
	public List<SendImgModel> getList() {
		return list;
	}
	public void setList(List<SendImgModel> list) {
		this.list = list;
	}
	public SendWSImgAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Starts at 1, so for any type other than 1 with a null list a single cell is still
		// reported.
		int count = 1;
		if(type==1){
			count = list == null ? 0 : list.size();
		}else{
			if(list!=null){
				// Below three models one extra cell is added, so 2 models give 3 cells, while 3 or
				// 5 models both give 3.
				count = list.size()<3 ? list.size()+1 : 3;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sendws_img_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();  
		// Square cells one third of the display width: a display 1080 pixels wide gives 360 x 360.
		int width = dm.widthPixels/3;
		int height = width;
		ViewGroup.LayoutParams params = holder.img.getLayoutParams();
		params.height = height;
		params.width = width;
		holder.img.setLayoutParams(params);
		
		if(type == 2){
			Log.e("tag",position+"-----"+( getCount() - 1)+"==="+isUpdateThrid);
			// Compared against getCount, so with 2 models position 2 is the placeholder. With 3 or
			// more models and isUpdateThrid false, position 2 shows the placeholder rather than
			// the third bitmap.
			if(position==getCount()-1&&!isUpdateThrid){
				Log.e("tag",position+"+++++");
				holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.ws004));
			}else{
				Log.e("tag",position+"====");
				holder.img.setImageBitmap(list.get(position).getBitmap());
			}
			
		}else{
			// Loads the model's URL through the ImageLoader singleton into the possibly recycled
			// ImageView.
			ImageLoader.getInstance().displayImage(list.get(position).getImg_url(), holder.img);
		}
		
		return convertView;
	}

	/**
	 * Holds the cell's ImageView, filled by xUtils injection from the R.id.img annotation and
	 * stored as the view tag so recycled cells skip the lookup.
	 */
	public class ViewHolder {

		@ViewInject(R.id.img)
		private ImageView img;

	}

}
