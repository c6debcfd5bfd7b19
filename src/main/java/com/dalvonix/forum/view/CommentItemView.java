/*
 * Renders one comment row. The constructor inflates comment_item_view and keeps references to its
 * child views, and update fills them from a CommentData. An attached image is sized to the screen
 * width minus padding and the icon width, keeping its aspect ratio. Mentioned users are laid out
 * as bold @name labels, wrapped into rows by measured text width. The author icon falls back to a
 * default drawable when the comment has none.
 */
package com.dalvonix.forum.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrilin.cacheimage.CacheImageView;
import com.torrilin.data.AFCellView;
import com.torrilin.network.AFData;
import com.torrilin.tools.DeviceUtils;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.forum.R;
import com.dalvonix.forum.data.CommentData;
import com.dalvonix.forum.data.CommentData.AtUser;
import com.dalvonix.forum.tools.TimeUtils;

public class CommentItemView extends AFCellView {

	TextView textView;
	TextView nameView;
	TextView upView;
	CacheRoundImageView iconView;
	TextView timeView;
	CacheImageView imageView;
	LinearLayout atViews;
	public CommentItemView(Context context) {
		super(context);
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout view = (LinearLayout) inflate.inflate(R.layout.comment_item_view, null);
		atViews = (LinearLayout) view.findViewById(R.id.comment_item_at);
		textView = (TextView) view.findViewById(R.id.comment_item_text);
		nameView = (TextView) view.findViewById(R.id.comment_item_user);
		upView	= (TextView) view.findViewById(R.id.comment_item_ding);
		iconView = (CacheRoundImageView) view.findViewById(R.id.comment_item_icon);
		timeView = (TextView) view.findViewById(R.id.comment_item_time);
		imageView = (CacheImageView) view.findViewById(R.id.comment_item_image);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(view, layoutParams);
	}

	@Override
	public void update(AFData data) {
		// The cast throws if update is given any other AFData type.
		CommentData comment = ((CommentData) data);
		textView.setText(comment.getBody());
		nameView.setText(comment.getAuthor());
		timeView.setText(TimeUtils.convertTime(comment.getCreatedUTC()));
		upView.setText(comment.getUps() + "");
		// The screen width is the wrap limit for the @name rows below.
		int width = DeviceUtils.GetScreenWidth(getContext());
		if (comment.getImage() != null) {
			imageView.setVisibility(View.VISIBLE); 
			imageView.setImage(comment.getImage().getUrl());
			float imageWidth = comment.getImage().getWidth();
			float imageHeight = comment.getImage().getHeight();
			// Height over width: an 800x400 image gives 0.5, so a 600 px wide view becomes 300 px
			// high.
			float scale = imageHeight / imageWidth;
			float padding = 32 * WWScreenUtils.getInstance(getContext()).getScale();
			float imageViewWidth = WWScreenUtils.getInstance(getContext())
					.getWidthByPX()
					- padding * 2 - iconView.getWidth();
			float imageViewHeight = scale * imageViewWidth;
			// The existing layout params object is changed in place rather than replaced.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			lp.width = (int) imageViewWidth;
			lp.height = (int) imageViewHeight;
			lp.leftMargin = (int) padding;
			lp.rightMargin = (int) padding;	
			invalidate();
		} else {
			imageView.setVisibility(View.GONE);
		}

		if (comment.getAtUsers() != null && !comment.getAtUsers().isEmpty()) {
			// Clears rows left behind by an earlier update call.
			atViews.removeAllViews();
			atViews.setVisibility(View.VISIBLE);
			int w = 0;
			Paint p = new Paint();
			// Measuring with the body text's pixel size matches the size set on each label below,
			// so the widths agree.
			p.setTextSize(textView.getTextSize());
			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(LinearLayout.HORIZONTAL);
			atViews.addView(item);
			for (AtUser user : comment.getAtUsers()) {
				String text = "@" + user.getName();
				int textW = (int) p.measureText(text);
				// start a new row when this name would run past the screen's edge
				if (w > 0 && w + textW > width) {
					item = new LinearLayout(getContext());
					item.setOrientation(LinearLayout.HORIZONTAL);
					atViews.addView(item);
					w = 0;
				}
				// With a 1080 px limit, names measuring 500 and 400 px share a row (900 px), and a
				// third name of 300 px would reach 1200 px, so it starts a new row. A single name
				// wider than the screen still gets a row to itself, because w is 0 there.
				w += textW;
				TextView atView = new TextView(getContext());
				atView.setText(text);
				atView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
				atView.setTextColor(Color.BLACK);
				atView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				// The user id is kept as the label's tag, and no click listener is set here.
				atView.setTag(user.getId());
				item.addView(atView);
			}
		} else {
			atViews.setVisibility(View.GONE);
		}
		
		if (comment.getAuthorIcon() != null) {
			iconView.setImage(comment.getAuthorIcon());	
		} else {
			iconView.setImageResource(R.drawable.default_user);
		}
	}

}
