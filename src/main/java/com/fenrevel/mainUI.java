package com.fenrevel;

/**
 * Adds nothing; it behaves exactly as Fenrevel3Activity.
 */
class mainUI extends Fenrevel3Activity {
	
}
