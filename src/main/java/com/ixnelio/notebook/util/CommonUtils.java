/*
 * Saves and loads the book list as one serialized object in the app's private file "book_list",
 * and converts dp to pixels.
 */
package com.ixnelio.notebook.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class CommonUtils {
	private static final String BOOK_FILE = "book_list";

	/**
	 * Returns the saved books, or null when nothing was ever saved.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Book> readBookList(Context context) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(BOOK_FILE));
			try {
				return (ArrayList<Book>) in.readObject();
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveBookList(ArrayList<Book> list, Context context) {
		try {
			// Replaces the whole file on each save.
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(BOOK_FILE,
					Context.MODE_PRIVATE));
			out.writeObject(list);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static int dip(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
