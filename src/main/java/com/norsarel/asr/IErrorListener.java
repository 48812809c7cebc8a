/*
 * Package-private callback given an error's source, cause and uid that returns an int.
 */
package com.norsarel.asr;

interface IErrorListener {

	int onErrorEvent(Object self, String cause, String uid);

}
