/*
 * Turns a native ad's image URL into a texture region while keeping its title and install text.
 * setNativeData stores the strings and starts download, which fetches and pads the image off the
 * render thread and then posts texture creation back to the render thread. hasAd turns true only
 * after the region is installed, and setTrigger calls m.com.nativeShow only from then on.
 */
package com.talnetia.sonicadvance.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.StreamUtils;
import com.talnetia.sonicadvance.Main;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NativeAd
{
	/**
	 * Set true only on the render thread, after the new region has been stored on m.a.
	 */
	boolean hasAd;
	boolean show;
	String title;
	String url;
	String install;
	public SpriteBatch b;
	public Main m;
	
	public NativeAd(Main game)
	{
		hasAd = false;
		m = game;
		b = m.b;
	}
	
	public void setNativeData(String t, String imageURL, String installStr)
	{
		title = t;
		url = imageURL;
		install = installStr;
		
		download();
	}
	
	public void download()
	{
		new Thread(new Runnable()
		{	
			private int download(byte[] out, String url) {
				InputStream input = null;
				try {
					HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
					con.setDoInput(true);
					con.setDoOutput(false);
					con.setUseCaches(true);
					con.connect();

					input = con.getInputStream();
					int readBytes = 0;
					while (true) {
						int length = input.read(out, readBytes, out.length - readBytes);
						if (length == -1) {
							break;
						}
						readBytes += length;
						// When the buffer fills, one more byte is read, and the count is kept only
						// if the stream ends there, so a 300 KB image in the 200 KB buffer yields
						// 0 and is dropped.
						if (readBytes == out.length) return input.read() == -1 ? readBytes : 0;
					}
					return readBytes;
				} catch (Exception e) {
					return 0;
				} finally{
					StreamUtils.closeQuietly(input);
				}
			}

			@Override
			public void run() {
				// currently 200kb max. image size
				byte[] bytes = new byte[200 * 1024];
				int numBytes = download(bytes, url);
				if (numBytes != 0) {
					Pixmap pixmap = new Pixmap(bytes, 0, numBytes);
				
					final int originalWidth = pixmap.getWidth();
					final int originalHeight = pixmap.getHeight();
					// Pads each side to a power of two, so a 300x150 image becomes a 512x256
					// pixmap with the picture in its top-left corner.
					final int width = MathUtils.nextPowerOfTwo(pixmap.getWidth());
					final int height = MathUtils.nextPowerOfTwo(pixmap.getHeight());
					final Pixmap potPixmap = new Pixmap(width, height, pixmap.getFormat());
				
					potPixmap.drawPixmap(pixmap, 
							   0, 0, 
							   0, 0, 
							   pixmap.getWidth(), pixmap.getHeight());
					pixmap.dispose();

					// Texture creation needs the GL context, so it runs on the render thread, and
					// the region crops back to the original size.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							Texture tex = new Texture(potPixmap);
							potPixmap.dispose();
							tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
							// Frees the previous ad's texture before its region is replaced.
							if (m.a.nativeAdImgR != null) m.a.nativeAdImgR.getTexture().dispose();
							m.a.nativeAdImgR = new TextureRegion(tex, 0, 0, originalWidth, originalHeight);
							hasAd = true;
						}
					});
				}
			}}).start();
	}
	
	public boolean hasNative()
	{
		return hasAd;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getInstall()
	{
		return install;
	}
	
	public boolean trigger()
	{
		return show;
	}
	
	public void setTrigger(boolean b)
	{
		show = b;
		
		if(hasAd && show)
			m.com.nativeShow();
	}
}
