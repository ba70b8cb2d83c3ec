/*
 * Parses slide specs from a string resource into Slide objects and shows them in a ViewPager whose
 * adapter builds each page in code. onCreate finishes at once if parsing gives nothing. Otherwise
 * it wires Next to move one page forward and Skip and Done to close, while updateButtons swaps
 * Next for Done on the last page. close and the back key both store "hideintro" and finish; a
 * failure to store the flag is logged, and the form still closes.
 */
package com.belsaro.mdc.android.gui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belsaro.android.lib.gui.helper.color.ColorHelper;
import com.belsaro.mdc.android.app.AppConfig;
import com.belsaro.mdc.android.app.AppImage;
import com.belsaro.mdc.android.gui.frmmodel.FrmModel;
import com.belsaro.mdc.android.log.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

/**
 * Intro slides shown once at the first start (FrgDataCollectionChoice.checkShowIntro) when the build's
 * R.string.introspecs holds them and the config does not say "hideintro". introspecs is a JSON array of slides:
 * {"title": "...", "description": "... (HTML)", "image": "resource path or URL", "bgcolor": "RRGGBB",
 * "textcolor": "RRGGBB"}. Skip or Done closes the slides and sets "hideintro", so they are not shown again.
 */
public class FrmIntro extends FrmModel {

	private static final String TAG = "FRM_INTRO";

	/** One slide of the spec. */
	public static class Slide {
		/**
		 * Strings come through str, so a missing key is "" and never null; colors are already
		 * resolved to int values.
		 */
		final String title;
		final String description;
		final String image;
		final int bgColor;
		final int textColor;

		Slide(String title, String description, String image, int bgColor, int textColor) {
			this.title = title;
			this.description = description;
			this.image = image;
			this.bgColor = bgColor;
			this.textColor = textColor;
		}
	}

	private final ArrayList<Slide> mSlides = new ArrayList<>();
	private ViewPager mPager;
	private Button mBtnNext;
	private Button mBtnDone;

	/** Reads the slides of an introspecs text; a malformed text gives no slides. */
	public static ArrayList<Slide> parseSpecs(String specs) {
		ArrayList<Slide> slides = new ArrayList<>();
		try {
			// A null spec becomes "". Either a bare array or an object whose "slides" member is
			// the array is accepted; any other shape throws and ends in the catch.
			JsonElement root = JsonParser.parseString(StringUtils.defaultString(specs).trim());
			JsonArray array = root.isJsonArray() ? root.getAsJsonArray() : root.getAsJsonObject().getAsJsonArray("slides");
			// The catch is outside the loop, so one bad element keeps the slides before it and
			// drops the rest; with elements 0 and 1 valid and element 2 a plain string, the list
			// holds 2 slides.
			for (JsonElement e : array) {
				JsonObject o = e.getAsJsonObject();
				// White is passed as the background fallback and black as the text fallback.
				slides.add(new Slide(str(o, "title"), str(o, "description"), str(o, "image"),
						ColorHelper.getFromHex(str(o, "bgcolor"), Color.WHITE), ColorHelper.getFromHex(str(o, "textcolor"), Color.BLACK)));
			}
		} catch (Exception e) {
			Logger.e(TAG, "introspecs", e);
		}
		return slides;
	}

	private static String str(JsonObject o, String key) {
		// A missing key and a JSON null both give ""; a number gives its text, while an object or
		// array makes getAsString throw.
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_intro);
		hideHomeButton();

		mSlides.addAll(parseSpecs(getString(R.string.introspecs)));
		// With no slides the form finishes before any view is looked up, and "hideintro" is not
		// set, so the check runs again next time.
		if (mSlides.isEmpty()) {
			finish();
			return;
		}

		mPager = findViewById(R.id.vpIntro);
		mBtnNext = findViewById(R.id.btnIntroNext);
		mBtnDone = findViewById(R.id.btnIntroDone);
		Button btnSkip = findViewById(R.id.btnIntroSkip);

		mPager.setAdapter(new SlideAdapter());
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateButtons();
			}
		});
		mBtnNext.setOnClickListener(v -> mPager.setCurrentItem(mPager.getCurrentItem() + 1));
		mBtnDone.setOnClickListener(v -> close());
		btnSkip.setOnClickListener(v -> close());
		// Sets the buttons for page 0. With 3 slides, pages 0 and 1 show Next and page 2 (2 >= 3 -
		// 1) shows Done; a single slide shows Done at once.
		updateButtons();
	}

	private void updateButtons() {
		boolean last = mPager.getCurrentItem() >= mSlides.size() - 1;
		mBtnNext.setVisibility(last ? View.GONE : View.VISIBLE);
		mBtnDone.setVisibility(last ? View.VISIBLE : View.GONE);
	}

	/** Closes the slides for good. */
	public void close() {
		try {
			// If storing fails, finish still runs, but the slides may appear again at the next
			// start.
			AppConfig.getInstance().setValue("hideintro", true);
		} catch (Exception e) {
			Logger.e(TAG, "hideintro", e);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back acts like Skip, so it also stores the flag instead of only leaving.
		close();
	}

	@Override
	protected boolean isAutoSyncForm() {
		return false;
	}

	private class SlideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// mSlides is filled before setAdapter and not changed afterwards, so the count stays
			// fixed.
			return mSlides.size();
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			// instantiateItem returns the page view itself as the key object, so identity is
			// enough here.
			return view == object;
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			Slide slide = mSlides.get(position);
			LinearLayout page = new LinearLayout(FrmIntro.this);
			page.setOrientation(LinearLayout.VERTICAL);
			page.setGravity(Gravity.CENTER);
			page.setBackgroundColor(slide.bgColor);
			// 24 dp converted to pixels; at density 2.0 this is 48 px on each side.
			int pad = (int) (24 * getResources().getDisplayMetrics().density);
			page.setPadding(pad, pad, pad, pad);

			if (!slide.image.isEmpty()) {
				ImageView img = new ImageView(FrmIntro.this);
				// Height 0 with weight 1 lets the image take the space the two texts leave; a
				// slide without an image shows only the centered texts.
				page.addView(img, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
				AppImage appImage = AppImage.with(FrmIntro.this);
				appImage.loadDefault(slide.image);
				appImage.into(img);
			}
			TextView title = new TextView(FrmIntro.this);
			title.setText(slide.title);
			title.setTextSize(24);
			title.setTextColor(slide.textColor);
			title.setGravity(Gravity.CENTER);
			page.addView(title);
			TextView desc = new TextView(FrmIntro.this);
			// The description is rendered as HTML, while the title is set as plain text.
			desc.setText(Html.fromHtml(slide.description));
			desc.setTextColor(slide.textColor);
			desc.setGravity(Gravity.CENTER);
			page.addView(desc);

			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			// Pages are rebuilt in instantiateItem each time, so a removed page is simply dropped.
			container.removeView((View) object);
		}
	}
}
