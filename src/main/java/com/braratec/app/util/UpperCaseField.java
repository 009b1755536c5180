/*
 * Installs a DocumentFilter on the field's document, so text set, typed or pasted passes through
 * toUpperCase before the document stores it.
 */
package com.braratec.app.util;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field whose text is always upper case, whether typed, pasted or set.
 */
public class UpperCaseField extends JTextField {

	public UpperCaseField(int columns) {
		super(columns);
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
					throws BadLocationException {
				// Upper-casing uses the default locale, as toUpperCase() with no argument does.
				super.insertString(fb, offset, text.toUpperCase(), attr);
			}

			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attr)
					throws BadLocationException {
				// A replace that only deletes can bring null text, which is passed on unchanged.
				super.replace(fb, offset, length, text == null ? null : text.toUpperCase(), attr);
			}
		});
	}
}
