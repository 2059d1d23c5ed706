package oblafen.telephony;

public interface DialogInfoListener
{
    /** Called indicating a subscription to a BLF event has sent */
    public void onDialogSubscribeEvent(DialogInfo[] dialogInfoArray);
}
