package oblafen.telephony;

import com.meldevo.beam.models.CallParkLine;

public interface CallParkListener {

  /** Triggered whenever a line configuration retrieving has finished */
  void onCallParkLineReady(CallParkLine result);

}
