package unnamed;

import de.garlavia.app.SettingsActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.vosk.LibVosk;
import org.vosk.LogLevel;
import org.vosk.Model;

public final class DispatchRunnable2 implements Runnable {
    public final int type;
    public final Object target;

    public DispatchRunnable2(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 14:
                SettingsActivity settingsActivity = (SettingsActivity) target;
                if (settingsActivity.list != null) {
                    settingsActivity.refreshList();
                    return;
                }
                return;
            case 24:
                ((ActivityAction) target).run();
                return;
            case 25:
                // Loads the Vosk model and hands the queued items on together with any error message.
                VoskModelManager voskModelManager = (VoskModelManager) target;
                ValueHolder modelError = new ValueHolder();
                try {
                    LibVosk.setLogLevel(LogLevel.WARNINGS);
                } catch (Throwable ignored) {
                }
                try {
                    if (!new File(voskModelManager.getModelDir(), "am/final.mdl").isFile()) {
                        voskModelManager.downloadModel();
                    }
                    VoskModelManager.model = new Model(voskModelManager.getModelDir().getAbsolutePath());
                } catch (Throwable th3) {
                    String message = th3.getMessage();
                    if (message == null) {
                        message = th3.getClass().getSimpleName();
                    }
                    modelError.value = message;
                    FileIo.clear(voskModelManager.getModelDir());
                }
                ArrayList arrayList = VoskModelManager.pending;
                List pending2;
                synchronized (arrayList) {
                    VoskModelManager.modelReady = false;
                    pending2 = CollectionUtils3.copy(arrayList);
                    arrayList.clear();
                }
                DispatchRunnable dispatchRunnable = new DispatchRunnable(pending2, 4, modelError);
                voskModelManager.handler.post(dispatchRunnable);
                return;
            default:
                return;
        }
    }
}
