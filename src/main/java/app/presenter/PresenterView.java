/*
 * Operations a presenter may call on its screen.
 */
package app.presenter;

import android.content.Context;

public interface PresenterView {

    Context getContext();

    void showMessage(String message);

    void refresh();

    void dismiss();
}
