/*
 * Base screen that puts a title bar with left and right slots above a content area, all taken from
 * activity_base. onCreate must run first: it sets the layout and binds the title, left, right and
 * content views. Subclasses then call setContentView_V to put their own layout into the content
 * area, and use the other helpers to fill the title bar. These helpers include setTitle_V,
 * setLeftShow and setRightShow, plus backLeft_V to wire the left slot.
 */
package com.pelnodor.jufenbao.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnodor.jufenbao.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class BaseActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.left)
	private RelativeLayout left;
	@ViewInject(R.id.right)
	private RelativeLayout right;
	@ViewInject(R.id.content_layout)
	private LinearLayout content_layout;
	private int tag=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		// The fields are both injected here and looked up again just below, so both paths leave
		// them pointing at the same views.
		ViewUtils.inject(this);
		left=(RelativeLayout) findViewById(R.id.left);
		right=(RelativeLayout) findViewById(R.id.right);
		title=(TextView) findViewById(R.id.title);
		content_layout=(LinearLayout) findViewById(R.id.content_layout);
		

	}
	
	/**
	 * Call only after onCreate; if content_layout is null, the inflated view is dropped without
	 * error.
	 */
	public void setContentView_V(int layoutID)
	{
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent discards the layout root's own params, so MATCH_PARENT is
		// set explicitly on the next lines.
		View view=inflater.inflate(layoutID, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);
		if(content_layout!=null)
		{
			// Each call appends another child rather than replacing earlier content.
			content_layout.addView(view);
		}
		
		
	}
	public LinearLayout  getContentView_V()
	{
		return content_layout;
	}
	/**
	 * Needs onCreate to have bound title, or this throws a NullPointerException.
	 */
	public void setTitle_V(String msg) {
		title.setText(msg);
	}

	/**
	 * A click opens toClass and then finishes this screen, so Back does not return here. Setting a
	 * listener replaces any earlier one on left.
	 */
	public void backLeft_V(final Context context,final Class<?> toClass)

	{
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, toClass);
				startActivity(intent);
				finish();

			}
		});

	}
	public void backLeft_V()

	{
		// A click only closes this screen, returning to whatever is below it on the back stack.
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	public void setLeftShow(boolean states) {
		if (left != null) {
			if (states) {
				left.setVisibility(View.VISIBLE);

			} else {
				// INVISIBLE hides the slot but keeps its space, so the title bar layout does not
				// shift.
				left.setVisibility(View.INVISIBLE);
			}
		}
	}
	@SuppressWarnings("deprecation")
	public void setLeftShow(int tag,int id) {
		if (left != null) {
			left.setVisibility(View.VISIBLE);
			if(tag==0)
			{
				View view= getLayoutInflater().inflate(R.layout.textview, null);
			    TextView text= (TextView) view.findViewById(R.id.text);
			    text.setText(getResources().getString(id));
			    android.widget.RelativeLayout.LayoutParams l=new RelativeLayout.LayoutParams(
			    		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			    // Views are added, never cleared, so calling twice leaves two labels in the slot.
			    left.addView(view, l);
				
			}
			else  if(tag==1)
			{
				View view=getLayoutInflater().inflate(R.layout.imageview, null);
				ImageView imageView=(ImageView) view.findViewById(R.id.icon);
				imageView.setImageResource(id);
				RelativeLayout.LayoutParams l=new RelativeLayout.LayoutParams(
			    		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				left.addView(view,l);
				
			}
		}
	}

	public void setRightShow(boolean states) {
		if (right != null) {
			if (states) {
				right.setVisibility(View.VISIBLE);

			} else {
				right.setVisibility(View.INVISIBLE);
			}
		}
	}
	@SuppressWarnings("deprecation")
	public void setRightShow(int tag,int id) {
		if (right != null) {
			right.setVisibility(View.VISIBLE);
			if(tag==0)
			{
			   View view= getLayoutInflater().inflate(R.layout.textview, null);
			   TextView text= (TextView) view.findViewById(R.id.text);
			   text.setText(getResources().getString(id));
				RelativeLayout.LayoutParams l=new RelativeLayout.LayoutParams(
			    		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			    right.addView(view, l);
				
			}
			else  if(tag==1)
			{
				View view=getLayoutInflater().inflate(R.layout.imageview, null);
				ImageView imageView=(ImageView) view.findViewById(R.id.icon);
				imageView.setImageResource(id);
				RelativeLayout.LayoutParams l=new RelativeLayout.LayoutParams(
			    		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				right.addView(view,l);
				
			}
		}
	}
	/**
	 * Looks the view up again if the field is still null, for example when called before onCreate
	 * has bound it.
	 */
	public RelativeLayout getLift_V()
	{
		if(left==null)
		{
			left=(RelativeLayout) findViewById(R.id.left);
			return left;
			
		}
		return left;
	}
	/**
	 * Same lazy lookup as getLift_V, for the right slot.
	 */
	public RelativeLayout getRight_V()
	{
		if(right==null)
		{
			right=(RelativeLayout) findViewById(R.id.right);
			return right;
			
		}
		return right;
	}


	/**
	 * Does nothing here; subclasses that register this activity as a click listener override it.
	 */
	@Override
	public void onClick(View v) {

	}
	

	/**
	 * These lifecycle overrides only call super; subclasses overriding them must still call super,
	 * as Android requires.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
