package incendo.vectir.network;

/**
 * Callback for each SessionResult, the counterpart of ReplyListener for Reply.
 */
public abstract interface ResultListener
{
	public abstract void onResult(SessionResult result);
}
