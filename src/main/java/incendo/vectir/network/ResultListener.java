package incendo.vectir.network;

/**
 * Callback for a Message2 result, the counterpart of ReplyListener for Reply.
 */
public abstract interface ResultListener
{
	public abstract void onResult(Message2 paramResult);
}
