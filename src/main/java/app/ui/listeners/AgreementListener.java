/*
 * Handles taps on links in the agreement screen's text. An "internal:" link sends an analytics
 * event, turns data collection on, marks the presenter as checked and dismisses the view. Any
 * other link goes to the view to show as a message.
 */
package app.ui.listeners;

import app.presenter.ConnectivityPresenter;
import app.util.ClickableLinkSpan;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;

public class AgreementListener implements ClickableLinkSpan.LinkClickListener {

	public final AgreementActivity activity;
	
	public AgreementListener(AgreementActivity agreementActivity){
		this.activity = agreementActivity;
	}
	
	@Override
	public void onLinkClick(String url) {
		if (url.startsWith("internal:")) {
			ConnectivityPresenter presenter = (ConnectivityPresenter) activity.presenter;
			presenter.network.sendEvent("AgreementActivity", "Go to settings", "", -1L);
			
			// The checked flag means a repeat tap does not enable data collection again.
			if (!presenter.checked) {
				presenter.checker.connection.setDataCollectionEnabled(true);
			}
			presenter.checked = true;
			presenter.view.dismiss();
		} 
		else {
			ConnectivityPresenter presenter = (ConnectivityPresenter) activity.presenter;
			presenter.view.showMessage(url);
		}
	}

}
