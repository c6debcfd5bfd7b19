/*
 * A font choice cell for a list: it inflates a font_item layout centered at its own width and full
 * height, and keeps its font_preview TextView. update then shows a FontData's preview text in the
 * typeface FontManager returns for that font, and ignores any other data type.
 */
package com.dalvonix.tianxigua.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrilin.data.AFCellView;
import com.torrilin.network.AFData;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.activity.FontData;
import com.dalvonix.tianxigua.services.FontManager;

public class FontItemView extends AFCellView{
	TextView preview;

	public FontItemView(Context context) {
		super(context);

		 LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 RelativeLayout itemView=(RelativeLayout) inflater.inflate(
	                R.layout.font_item, null);

	
		 RelativeLayout.LayoutParams autoLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		 autoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		 preview=(TextView) itemView.findViewById(R.id.font_preview);
		 addView(itemView, autoLayoutParams);
	}

	@Override
	public void update(AFData data) {
		if(data instanceof FontData){
			FontData fontData=(FontData)data;
			preview.setTypeface(FontManager.getInstance().getTypeface(getContext(), fontData));
			preview.setText(fontData.getPreview());
		}

	}
}
