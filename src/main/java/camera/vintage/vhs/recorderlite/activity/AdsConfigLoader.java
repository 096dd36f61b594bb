/*
 * Fetches the ad settings from a server and stores them on the activity. It sends an HTTP POST to
 * the given url, with the package name as the form field PackageID. It then parses the XML reply
 * and copies four integers from each AdsConfig element into activity.adConfig: showAds,
 * facebookLimit, admobLimit and unity. The activity's adConfig is the only state shared with other
 * code. Parse and I/O errors are printed. Any other exception ends the run silently, and fields
 * that were already assigned keep their new values.
 */
package camera.vintage.vhs.recorderlite.activity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class AdsConfigLoader implements Runnable {
	
	final String url;
	final MainActivity activity;
	
	AdsConfigLoader(MainActivity master, String url){
		activity=master;
		this.url=url;
	}

	public void run() {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<>(1);
			// The server picks the config by this package id, sent as a URL-encoded form body.
			nameValuePairs.add(new BasicNameValuePair("PackageID",
					"camera.vintage.vhs.recorderlite"));
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpEntity entity = client.execute(request).getEntity();
			if (entity != null) {
				InputStream instream;
				instream = entity.getContent();
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				// the config comes from the network, so external entities are not resolved
				try {
					dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException ignored) {
				}
				dbFactory.setExpandEntityReferences(false);
				try {
					final DocumentBuilder dBuilder = dbFactory
							.newDocumentBuilder();
					Document doc = null;
					try {
						doc = dBuilder.parse(instream);
						NodeList nodes = doc
								.getElementsByTagName("AdsConfig");
						// Each AdsConfig element overwrites the same four fields, so with several
						// elements the last one wins. With none, adConfig is left untouched.
						for (int i = 0; i < nodes.getLength(); i++) {
							Node node = nodes.item(i);
							if (node.getNodeType() == Node.ELEMENT_NODE) {
								Element element = (Element) node;
								// Reads the text node inside the first Active element. A missing
								// element, or an empty one, gives null and throws; a non-numeric
								// value throws NumberFormatException. Both land in the outer
								// catch, after the earlier fields of this element have already
								// been set.
								activity.adConfig.showAds = Integer
										.parseInt(element
												.getElementsByTagName(
														"Active")
												.item(0).getChildNodes()
												.item(0).getNodeValue());

								activity.adConfig.facebookLimit = Integer
										.parseInt(element
												.getElementsByTagName(
														"Facebook")
												.item(0).getChildNodes()
												.item(0).getNodeValue());

								activity.adConfig.admobLimit = Integer
										.parseInt(element
												.getElementsByTagName(
														"Google")
												.item(0).getChildNodes()
												.item(0).getNodeValue());

								activity.adConfig.unity = Integer
										.parseInt(element
												.getElementsByTagName(
														"Unity")
												.item(0).getChildNodes()
												.item(0).getNodeValue());
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (SAXException e1) {
					e1.printStackTrace();
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
				// Closing the stream releases the response content, but only when parsing reached
				// this point without an uncaught exception.
				instream.close();
			}
		} catch (Exception e) {
		}
	}
}
