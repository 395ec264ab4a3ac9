/*
 * Holds one collage template parsed from an org.json object: colors, asset paths, grid, aspect
 * ratio and its cells, keeping a Gson copy of the source JSON. It converts to the collage module's
 * LayoutTemplate and round-trips through Gson strings so it can travel in intents.
 */
package com.calridor.template;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.calridor.collage.CollageLayouts;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Template {
	/**
	 * Gson copy of the whole source object, handed on to the collage layout by toCollageConfig.
	 */
	public JsonObject json;
	public String id = "", backgroundColor = "#ffffff", backgroundPath = "", overlayPath = "", thumbnailPath = "";
	public int grid = 1;
	public float ratioWidth = 1.0f, ratioHeight = 1.0f;
	public ArrayList<TemplateCell> cells = new ArrayList<>();

	public Template( JSONObject jsonObject )
			throws JSONException {
		// Every key read below is required; a missing one makes the getters throw JSONException
		// and no Template is built.
		json = new JsonParser().parse(jsonObject.toString()).getAsJsonObject();

		id = jsonObject.getString( "id" );
		backgroundColor = jsonObject.getString( "background_color" );
		backgroundPath = jsonObject.getString( "background_path" );
		overlayPath = jsonObject.getString( "overlay_path" );
		thumbnailPath = jsonObject.getString( "thumbnail_path" );
		grid = jsonObject.getInt( "grid" );
		float cornerRadius = BigDecimal.valueOf( jsonObject.getDouble( "corner_radius" )).floatValue();
		float borderWidth = BigDecimal.valueOf( jsonObject.getDouble( "border_width" )).floatValue();

		// "4:3" gives 4.0 and 3.0; a value with no colon leaves the 1:1 default, and a non-number
		// part throws NumberFormatException.
		String[] aspect = jsonObject.getString( "aspect" ).split( ":" );
		if( aspect.length >= 2 ) {
			ratioWidth = Float.parseFloat( aspect[0] );
			ratioHeight = Float.parseFloat( aspect[1] );
		}

		JSONArray cellArray = jsonObject.getJSONArray( "cells" );
		for( int j = 0; j < cellArray.length(); j ++ ) {
			TemplateCell cell = new TemplateCell( cellArray.getJSONObject( j ));
			cells.add( cell );
		}
	}

	/**
	 * A 7-character value is returned as is; otherwise '#' is stripped and six characters get it
	 * back, so "ffffff" gives "#ffffff" while "#fff" falls back to white.
	 */
	public String getBackgroundColor() {
		String color = backgroundColor;
		if( color.length() == 7 ) {
			return color;

		}

		color = color.replace( "#", "" );
		if( color.length() == 6 ) {
			return "#" + color;
		}
		return "#ffffff";
	}

	public String getBackgroundFileName() {
		return backgroundPath.substring( backgroundPath.lastIndexOf('/') + 1 );
	}

	public String getOverlayFileName() {
		return overlayPath.substring( overlayPath.lastIndexOf( '/' ) + 1 );
	}

	public String getThumbnailFileName() {
		return thumbnailPath.substring( thumbnailPath.lastIndexOf( '/' ) + 1 );
	}

	public CollageLayouts.LayoutTemplate toCollageConfig() {
		// Float concatenation, so a 4:3 template becomes "4.0:3.0".
		String aspectRatio = "" + ratioWidth + ":" + ratioHeight;
		List<CollageLayouts.LayoutCell> collageCells = new ArrayList<>();
		for( int j = 0; j < cells.size(); j ++ ) {
			TemplateCell cell = cells.get(j);
			CollageLayouts.LayoutCell collageCell = new CollageLayouts.LayoutCell(
					cell.width, cell.height, cell.x, cell.y, cell.type );
			collageCells.add( collageCell );
		}

		JSONObject jsonObject = null;
		try {
		    // If the Gson copy doesn't parse back as org.json, an empty object is passed instead.
		    jsonObject = new JSONObject( json.toString() );
        } catch( Exception ex ) {
			jsonObject = new JSONObject();
		}

		return new CollageLayouts.LayoutTemplate(
				jsonObject,
				grid,
				aspectRatio,
				collageCells );
	}

	@Override
	public String toString() {
		return new Gson().toJson( this );
	}

	/**
	 * Inverse of toString: Gson fills the fields from that string and the JSONObject constructor
	 * is not run.
	 */
	public static Template fromJson( String json ) {
		return new Gson().fromJson( json, Template.class );
	}
}
