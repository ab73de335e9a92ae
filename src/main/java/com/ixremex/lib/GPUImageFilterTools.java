/*
 * Builds a filter-choice dialog whose rows come from a FilterList, turns the tapped row back into
 * a FilterType by its index, and hands a freshly built filter with preset values to the caller's
 * listener. FilterAdjuster then wraps that filter and, for the types it recognises, maps a
 * seek-bar percentage linearly onto one setter. The two classes share no state; the filter
 * instance the listener receives is the only link between them.
 */
package com.ixremex.lib;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Stands in for the filter chooser of the GPUImage sample app (not part of the library jar):
 * a dialog listing the filters, and an adjuster that maps a 0-100 seek-bar value onto the
 * chosen filter's main parameter.
 */
public class GPUImageFilterTools {

	/**
	 * Callback the dialog invokes once per tapped row with a newly created filter; no listener is
	 * set for cancel, so dismissing the dialog calls nothing.
	 */
	public interface OnGpuImageFilterChosenListener {
		void onGpuImageFilterChosenListener(GPUImageFilter filter);
	}

	/**
	 * Private tag type: callers never see it and only receive the GPUImageFilter built from it.
	 */
	private enum FilterType {
		NORMAL, CONTRAST, BRIGHTNESS, EXPOSURE, GAMMA, SATURATION, HUE, SHARPEN, SEPIA, GRAYSCALE,
		INVERT, EMBOSS, POSTERIZE, PIXELATION, GAUSSIAN_BLUR, SKETCH, TOON, VIGNETTE
	}

	public static void showDialog(final Context context, final OnGpuImageFilterChosenListener listener) {
		// Row order in the dialog is the order of these calls; each call appends a name and a type
		// together, so index i of names and of filters always describe the same row.
		final FilterList filters = new FilterList();
		filters.addFilter("Normal", FilterType.NORMAL);
		filters.addFilter("Contrast", FilterType.CONTRAST);
		filters.addFilter("Brightness", FilterType.BRIGHTNESS);
		filters.addFilter("Exposure", FilterType.EXPOSURE);
		filters.addFilter("Gamma", FilterType.GAMMA);
		filters.addFilter("Saturation", FilterType.SATURATION);
		filters.addFilter("Hue", FilterType.HUE);
		filters.addFilter("Sharpness", FilterType.SHARPEN);
		filters.addFilter("Sepia", FilterType.SEPIA);
		filters.addFilter("Grayscale", FilterType.GRAYSCALE);
		filters.addFilter("Invert", FilterType.INVERT);
		filters.addFilter("Emboss", FilterType.EMBOSS);
		filters.addFilter("Posterize", FilterType.POSTERIZE);
		filters.addFilter("Pixelation", FilterType.PIXELATION);
		filters.addFilter("Gaussian Blur", FilterType.GAUSSIAN_BLUR);
		filters.addFilter("Sketch", FilterType.SKETCH);
		filters.addFilter("Toon", FilterType.TOON);
		filters.addFilter("Vignette", FilterType.VIGNETTE);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Choose a filter");
		// The names list is copied into an array because setItems takes an array, and the item
		// index the click reports is the position in that array.
		builder.setItems(filters.names.toArray(new String[filters.names.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int item) {
						// The dialog index looks up the type in the parallel list, so a new filter
						// object is built on every tap, even when the same row is chosen twice.
						listener.onGpuImageFilterChosenListener(createFilterForType(filters.filters.get(item)));
					}
				});
		builder.create().show();
	}

	/**
	 * These starting values are what the user sees before touching the seek bar; for example hue
	 * starts at 90, which adjust reaches at percentage 25 (360 * 25 / 100), and contrast starts at
	 * 2.0, which adjust reaches at 100.
	 */
	private static GPUImageFilter createFilterForType(final FilterType type) {
		switch (type) {
			case CONTRAST:
				return new GPUImageContrastFilter(2.0f);
			case BRIGHTNESS:
				return new GPUImageBrightnessFilter(1.5f);
			case EXPOSURE:
				return new GPUImageExposureFilter(0.0f);
			case GAMMA:
				return new GPUImageGammaFilter(2.0f);
			case SATURATION:
				return new GPUImageSaturationFilter(1.0f);
			case HUE:
				return new GPUImageHueFilter(90.0f);
			case SHARPEN:
				// Built with the no-argument constructor and the amount set afterwards; 2.0 equals
				// percentage 75 of adjust's -4..4 range (8 * 75 / 100 - 4).
				GPUImageSharpenFilter sharpness = new GPUImageSharpenFilter();
				sharpness.setSharpness(2.0f);
				return sharpness;
			case SEPIA:
				return new GPUImageSepiaFilter();
			case GRAYSCALE:
				return new GPUImageGrayscaleFilter();
			case INVERT:
				return new GPUImageColorInvertFilter();
			case EMBOSS:
				return new GPUImageEmbossFilter();
			case POSTERIZE:
				return new GPUImagePosterizeFilter();
			case PIXELATION:
				return new GPUImagePixelationFilter();
			case GAUSSIAN_BLUR:
				return new GPUImageGaussianBlurFilter();
			case SKETCH:
				return new GPUImageSketchFilter();
			case TOON:
				return new GPUImageToonFilter();
			case VIGNETTE:
				return new GPUImageVignetteFilter();
			// NORMAL and any unlisted type both fall to the base GPUImageFilter, which draws the
			// image unchanged.
			case NORMAL:
			default:
				return new GPUImageFilter();
		}
	}

	/**
	 * Two parallel lists keep insertion order, which is the display order; addFilter is the only
	 * code here that adds to them.
	 */
	private static class FilterList {
		public List<String> names = new ArrayList<String>();
		public List<FilterType> filters = new ArrayList<FilterType>();

		public void addFilter(final String name, final FilterType filter) {
			names.add(name);
			filters.add(filter);
		}
	}

	/**
	 * Moves the main parameter of the filter it was built for; filters without one (normal,
	 * grayscale, invert, sketch, toon, vignette) are left as they are.
	 */
	public static class FilterAdjuster {
		/**
		 * Fixed at construction, so adjusting a different filter needs a new adjuster.
		 */
		private final GPUImageFilter filter;

		public FilterAdjuster(final GPUImageFilter filter) {
			this.filter = filter;
		}

		/**
		 * Tests exactly the twelve types adjust has a branch for, so true means a call to adjust
		 * will reach a setter.
		 */
		public boolean canAdjust() {
			return filter instanceof GPUImageContrastFilter
					|| filter instanceof GPUImageBrightnessFilter
					|| filter instanceof GPUImageExposureFilter
					|| filter instanceof GPUImageGammaFilter
					|| filter instanceof GPUImageSaturationFilter
					|| filter instanceof GPUImageHueFilter
					|| filter instanceof GPUImageSharpenFilter
					|| filter instanceof GPUImageSepiaFilter
					|| filter instanceof GPUImageEmbossFilter
					|| filter instanceof GPUImagePosterizeFilter
					|| filter instanceof GPUImagePixelationFilter
					|| filter instanceof GPUImageGaussianBlurFilter;
		}

		/** percentage: 0 to 100, as the seek bar gives it. */
		public void adjust(final int percentage) {
			// The first instanceof test that matches wins, so branch order decides which setter a
			// filter matching several tests gets. Posterize casts to int, truncating: percentage
			// 50 gives 49 * 50 / 100 + 1 = 25.5, stored as 25 levels.
			if (filter instanceof GPUImageContrastFilter) {
				((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
			} else if (filter instanceof GPUImageBrightnessFilter) {
				((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
			} else if (filter instanceof GPUImageExposureFilter) {
				((GPUImageExposureFilter) filter).setExposure(range(percentage, -10.0f, 10.0f));
			} else if (filter instanceof GPUImageGammaFilter) {
				((GPUImageGammaFilter) filter).setGamma(range(percentage, 0.0f, 3.0f));
			} else if (filter instanceof GPUImageSaturationFilter) {
				((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
			} else if (filter instanceof GPUImageHueFilter) {
				((GPUImageHueFilter) filter).setHue(range(percentage, 0.0f, 360.0f));
			} else if (filter instanceof GPUImageSharpenFilter) {
				((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4.0f, 4.0f));
			} else if (filter instanceof GPUImageSepiaFilter) {
				((GPUImageSepiaFilter) filter).setIntensity(range(percentage, 0.0f, 2.0f));
			} else if (filter instanceof GPUImageEmbossFilter) {
				((GPUImageEmbossFilter) filter).setIntensity(range(percentage, 0.0f, 4.0f));
			} else if (filter instanceof GPUImagePosterizeFilter) {
				((GPUImagePosterizeFilter) filter).setColorLevels((int) range(percentage, 1, 50));
			} else if (filter instanceof GPUImagePixelationFilter) {
				((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1.0f, 100.0f));
			} else if (filter instanceof GPUImageGaussianBlurFilter) {
				((GPUImageGaussianBlurFilter) filter).setBlurSize(range(percentage, 0.0f, 1.0f));
			}
		}

		/**
		 * Linear map with no clamping: percentage 50 on -1..1 gives 2 * 50 / 100 - 1 = 0, and a
		 * value above 100 extrapolates past end, e.g. 150 on 0..2 gives 3.0.
		 */
		private float range(final int percentage, final float start, final float end) {
			return (end - start) * percentage / 100.0f + start;
		}
	}
}
