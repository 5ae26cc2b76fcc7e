/*
 * Static checks for form input: non-blank text, email format and password strength. Email checking
 * rejects some characters, checks where '@' and '.' sit, and then runs a regex. The singleton
 * holds no state, so every check can be called statically.
 */
package com.jalvolin.carsystem.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthOperations {

	// singleton part
	private static AuthOperations instance = null;

	private AuthOperations() {
	}


	public static AuthOperations getInstance() {
		if (instance == null) {
			instance = new AuthOperations();
		}

		return instance;
	}
	
	public static boolean validateEmptyString(String field) {

		// Whitespace-only text such as "   " returns false, and a null field throws.
		if (field.length() > 0 && field.trim().length() > 0) {
			return true;
		}
		return false;
	}
	
	public static boolean checkEmail(String email) {

		boolean error;
		error = false;

		if (email.trim().matches("")) {
			error = true;
		}

		// Rejects spaces, German umlauts, ß, brackets, parentheses and colons before the position
		// checks run.
		if ((email.toLowerCase().indexOf(' ') > -1) || (email.toLowerCase().indexOf('ä') > -1) || (email.toLowerCase().indexOf('ö') > -1) || (email.toLowerCase().indexOf('ü') > -1) || (email.toLowerCase().indexOf('ß') > -1) || (email.toLowerCase().indexOf('[') > -1) || (email.toLowerCase().indexOf(']') > -1) || (email.toLowerCase().indexOf('(') > -1) || (email.toLowerCase().indexOf(')') > -1) || (email.toLowerCase().indexOf(':') > -1)) {
			error = true;
		}

		if (!error) {

			int atIndex = email.indexOf('@');

			// For example "@a.com" (at index 0) and "a@" (at the last index) both fail here.
			if ((atIndex == -1) || (atIndex == 0) || (atIndex == (email.length() - 1))) {
				error = true;
			}

			if (!error) {
				if (email.substring(atIndex + 1, email.length()).indexOf('@') > -1) {
					error = true;
				}

				if (!error) {
					String domain = email.substring(atIndex + 1, email.length());

					if (domain.length() <= 1) {
						error = true;
					}

					if (!error) {
						int dotIndex = domain.indexOf('.');

						if ((dotIndex == -1) || (dotIndex == (domain.length() - 1))) {
							error = true;
						}
						
						if(!error) {
							// Once the manual checks pass, the regex result is the final answer.
							return isValidEmailAddress(email);
						}
					}
				}
			}
		}

		return !error;
	}

	public static boolean isValidEmailAddress(String emailAddress) {
		String emailRegEx;
		Pattern pattern;
		// Regex for a valid email address
		emailRegEx = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}$";
		// Compare the regex with the email address
		pattern = Pattern.compile(emailRegEx);
		Matcher matcher = pattern.matcher(emailAddress);
		if (!matcher.matches()) {
			return false;
		}
		return true;
	}

	public static boolean checkPassword(String password) {

		boolean error;
		error = true;

		int digitCount = 0;
		int letterCount = 0;
		
		char c;
		String lpass;

		lpass = password.toLowerCase();

		// At least 6 characters, with one ASCII letter and one digit: "abc123" passes, while
		// "abcdef" and "12345" fail.
		if (password.length() >= 6) {
			error = false;
		}

		if (!error) {
			for (int i = 0; i < lpass.length(); i++) {
				c = lpass.charAt(i);
				if (c >= '0' && c <= '9') {
					digitCount++;
				}
				// Upper-case letters count because of the lowercase copy, but non-ASCII letters
				// never count.
				if (c >= 'a' && c <= 'z') {
					letterCount++;
				}
			}

			if (letterCount < 1 || digitCount < 1) {
				error = true;
			}
		}

		return !error;
	}


}
