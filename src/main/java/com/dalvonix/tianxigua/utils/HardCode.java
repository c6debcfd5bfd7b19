/*
 * Applies fixed layout corrections to a template's elements, chosen by exact match on the template
 * name. Only the first matching branch runs, and templates with any other name are left unchanged.
 * Each branch changes elements in place by list index, so the template must hold at least as many
 * elements as the indices used.
 */
package com.dalvonix.tianxigua.utils;

import com.dalvonix.tianxigua.data.LabelElement;
import com.dalvonix.tianxigua.data.Template;
import com.dalvonix.tianxigua.data.TemplateElement;

public class HardCode {
	static public void adjust(Template curTemplate){
		// Web60 moves the first element up one unit and grows it by one in each dimension; an
		// element at centerY 40, 20×20 ends at centerY 39, 21×21.
		if(curTemplate.getName().equals("Web60")){
			TemplateElement element = curTemplate.getElements().get(0);
			element.setCenterY(element.getCenterY()-1);
			element.setSizeH(element.getSizeH()+1);
			element.setSizeW(element.getSizeW()+1);
		}else
			if(curTemplate.getName().equals("Web68")){
				TemplateElement element = curTemplate.getElements().get(0);
				element.setCenterY(26);
			}else
				if(curTemplate.getName().equals("Web260")){
					TemplateElement element = curTemplate.getElements().get(0);
					element.setCenterY(70);
					element = curTemplate.getElements().get(1);
					element.setCenterY(50);
					element = curTemplate.getElements().get(2);
					element.setCenterY(136);
				}else
					if(curTemplate.getName().equals("Web122")){
						TemplateElement element = curTemplate.getElements().get(0);
						element.setSizeH(element.getSizeH()+2);
						element.setSizeW(element.getSizeW()+1);
						element = curTemplate.getElements().get(1);
						element.setSizeH(element.getSizeH()+4);
						element.setSizeW(element.getSizeW()+2);
					}else
						if(curTemplate.getName().equals("Web253")){
							TemplateElement element = curTemplate.getElements().get(0);
							element.setCenterY(30);
						}else
							if(curTemplate.getName().equals("Web180")){
								// The cast requires the third element of Web180 to be a
								// LabelElement; its font shrinks by two.
								LabelElement element = (LabelElement) curTemplate.getElements().get(2);
								element.setFontSize(element.getFontSize()-2);
							}


	}
}
