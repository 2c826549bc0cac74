/*
 * Holds a book name that can be set here but not read back.
 */
package com.ixnelio.notebool.entity;

public class BookListEntity {
	private String bookName;

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
}
