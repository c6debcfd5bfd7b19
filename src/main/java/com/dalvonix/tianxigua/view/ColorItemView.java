/*
 * A color swatch cell for a list: it inflates a font_color layout, centers it at one twenty-second
 * of the screen width in pixels and full height (49 px on a 1080-pixel screen), and update paints
 * the cell background with a ColorData's color, ignoring any other data type.
 */
package com.dalvonix.tianxigua.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.torrilin.data.AFCellView;
import com.torrilin.network.AFData;
import com.torrilin.tools.WWScreenUtils;
import com.dalvonix.tianxigua.R;
import com.dalvonix.tianxigua.data.ColorData;

public class ColorItemView extends AFCellView{


	public ColorItemView(Context context) {
		super(context);

		 LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 RelativeLayout itemView=(RelativeLayout) inflater.inflate(
	                R.layout.font_color, null);
		 int w=WWScreenUtils.getInstance(context).getWidthByPX()/22;
		
	
		 RelativeLayout.LayoutParams autoLayoutParams=new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT);
		 autoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		 addView(itemView, autoLayoutParams);
	}

	@Override
	public void update(AFData data) {
		if(data instanceof ColorData){
			ColorData colorData=(ColorData)data;
			setBackgroundColor(colorData.getColor());
		}

	}
}
