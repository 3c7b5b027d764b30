/*
 * Drains recognition results from the owner's recorder on a background thread and forwards errors,
 * non-empty partial results and the full result to the owner, until one of them ends the session
 * or the owner is canceled. After the loop it waits for the recorder to go idle unless the
 * recorder has already finished. It then joins the owner's source thread, releases the recorder,
 * clears the static busy flag and calls onFinished, in that order.
 */
package com.elvetia.lib.worker;

import com.elvetia.lib.ErrorResult;
import com.elvetia.lib.net.RecognizeResult;
import com.elvetia.lib.net.ResultType;
import com.elvetia.lib.util.Logger;

class AudioThread extends Thread {

    final AudioWorker owner;

    AudioThread(AudioWorker owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Logger.debug("start running ");
        while (true) {
            // The cancel flag is checked before each poll, so a cancel stops polling within one
            // pass.
            if (owner.canceled) {
                break;
            }
            Object result = owner.recorder.pollResult();
            if (result instanceof ErrorResult) {
                owner.reportError((ErrorResult) result);
                break;
            } else if (result instanceof RecognizeResult) {
                // A full result is the last one and ends the loop; a partial result is forwarded
                // only when its "txt" or "content" field is non-empty.
                if (((RecognizeResult) result).type == ResultType.RESULTS_TYPE_FULL) {
                    owner.onFullResult((RecognizeResult) result);
                    break;
                } else if (((RecognizeResult) result).json.optString("txt").length() > 0 || ((RecognizeResult) result).json.optString("content").length() > 0) {
                    owner.onResult((RecognizeResult) result);
                }
            } else if (result != null) {
                // A null result only means nothing is ready yet. Any other type is reported as
                // error code 5 and ends the loop.
                String error = "bad result: " + result.getClass();
                owner.reportError(new ErrorResult(5, error));
                break;
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Logger.debug(" InterruptedException ");
                break;
            }
        }

        // Polls every millisecond until the recorder reports idle, so it is not released while it
        // is still busy.
        if (!owner.recorder.hasFinished()) {
            while (true) {
                if (owner.recorder.isIdle()) {
                    break;
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Logger.debug(" InterruptedException ");
                    break;
                }
            }
        }

        Logger.debug(" finished running ");


        try {
            // The recorder is released only after the source thread has exited.
            owner.sourceThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        owner.recorder.release();
        AudioWorker.isWorking = false;
        owner.onFinished();
    }
}
