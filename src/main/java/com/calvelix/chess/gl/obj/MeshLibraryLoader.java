/*
 * Builds a Model from two raw Android resources, a material file and an object file, by running a
 * fresh ObjParser over each in turn. Both parses write into the same Model. Each stream is closed
 * afterwards even if parsing throws, and the elapsed time is logged.
 */
package com.calvelix.chess.gl.obj;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.calvelix.chess.gl.scene.GlScene;
import com.calvelix.chess.gl.scene.TextureLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class MeshLibraryLoader {

	// Debug
	private static final String TAG = "MeshLibraryLoader";

	// The application context we are running in
	protected Context context;

	// This library will use the following to load objects
	protected Resources resources;

	protected GlScene renderSurface;

	// The settings for this library
	protected TextureLibrary settings;

	public MeshLibraryLoader(GlScene renderSurface,
			Context context, TextureLibrary settings) {

		this.renderSurface = renderSurface;

		this.context = context;
		this.resources = context.getResources();

		this.settings = settings;

	}

	/**
	 * The material resource is parsed first so that usemtl statements in the object file can find
	 * materials already added to the model. Each parse call also adds its own default group to the
	 * model.
	 */
	public Model loadModel(int objectId, int materialId, boolean usePortrait) {

		long startTime = Calendar.getInstance().getTimeInMillis();

		Log.d(TAG, "Start parsing object " + objectId);

		Log.d(TAG, "Start time " + startTime);

		Model model = new Model(context, resources);
		InputStream materialStream = resources.openRawResource(materialId);
		try {
			ObjParser2 materialBytes = new ObjParser2(materialStream);
			ObjParser materialParser = new ObjParser(materialBytes);
			materialParser.parse(model);
		} finally {
			// Runs even when the parser throws, such as a StreamException or a
			// NumberFormatException from a bad number.
			closeQuietly(materialStream);
		}

		InputStream objectStream = resources.openRawResource(objectId);
		try {
			ObjParser2 objectBytes = new ObjParser2(objectStream);
			ObjParser objectParser = new ObjParser(objectBytes);
			objectParser.parse(model);
		} finally {
			closeQuietly(objectStream);
		}

		long endTime = Calendar.getInstance().getTimeInMillis();

		Log.d(TAG, "End time " + (endTime - startTime));

		return model;
	}

	/**
	 * A failure to close is only logged, so it cannot replace an exception already thrown by
	 * parsing or hide the parsed model.
	 */
	private static void closeQuietly(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			Log.w(TAG, "Could not close resource stream", e);
		}
	}

}
