/*
 * Background task that sends the pending award amount held on the shared offer-wall object to the
 * points server, then reports any failure through the static notifier.
 */
package com.valneno.sdkoffer;

class AwardPointsTask implements Runnable
{
	final QmOs offerWall;

	AwardPointsTask(QmOs offerwall) {
		offerWall = offerwall;
	}

	public void run() {
		boolean updateNeeded = true;
		String serverUrlc = "http://exp.offerwall.example/api/sdk/wallboard/point/award?";
		String urlParams = QuMiConnectCore.getURLParams();
		urlParams += "&point=" + offerWall.pointsToAward + "&";
		HttpUrlConnector urlConnector = new HttpUrlConnector();
		String result = urlConnector.connectToURL(serverUrlc, urlParams);

		if (result != null) {
			// Failure covers both no response and a response that the handler rejects.
			updateNeeded = !offerWall.handleGetPointsResponse(result);
		}

		if (updateNeeded) {  
			QmOs.qumiNotifier
					.getUpdatePointsFailed("Failed to retrieve points from server");
		}

	} 
}
