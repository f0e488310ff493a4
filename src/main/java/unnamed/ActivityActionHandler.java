/*
 * Implements one Converter whose behaviour is picked by the kind number fixed at construction,
 * with target cast to a different type in each branch. Kind 3 passes a selected order to the
 * orders screen. Kind 4 returns the last known location for a provider name. Kind 5 handles a
 * scanned QR code during setup. Any other kind reports a failed voice pack load. A target whose
 * type does not match its kind fails with a ClassCastException in convert.
 */
package unnamed;

import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.Toast;

import de.garlavia.app.LicenseActivity;
import de.garlavia.app.OrdersActivity;
import de.garlavia.app.SettingsActivity;
import de.garlavia.app.SetupActivity;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ActivityActionHandler implements Converter
{
	/**
	 * Only 3, 4 and 5 have their own branches; every other value falls through to the voice pack
	 * failure branch.
	 */
	public final int kind;

	/**
	 * Expected runtime type: OrdersActivity for kind 3, LocationManager for kind 4, SetupActivity
	 * for kind 5, and VoicePackLoader otherwise.
	 */
	public final Object target;

	public ActivityActionHandler(int kind, Object target)
	{
		super();
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final Object convert(Object input)
	{
		switch (this.kind)
		{
			case 3:
			{
				OrdersActivity ordersActivity = (OrdersActivity) target;
				Order order = (Order) input;
				int stability = OrdersActivity.stability;
				Intrinsics.checkNotNullParameter(order, "");
				ordersActivity.onOrderSelected(order);
				return Unit.INSTANCE;
			}
			case 4:
			{
				LocationManager locationManager = (LocationManager) target;
				String provider = (String) input;
				int stability = SettingsActivity.stability;
				Intrinsics.checkNotNullParameter(provider, "");
				Object location = null;
				// Any exception, such as missing location permission or an unknown provider, is
				// swallowed, so the caller receives null.
				try
				{
					location = locationManager.getLastKnownLocation(provider);
				}
				catch (Exception e)
				{
				}
				return location;
			}
			case 5:
			{
				SetupActivity setupActivity = (SetupActivity) target;
				ScanResult scan = (ScanResult) input;
				int stability = SetupActivity.stability;
				String scanned = scan.rawValue;
				// A scan with no raw value is treated as empty text, so parsing still runs instead
				// of failing.
				if (scanned == null)
				{
					scanned = "";
				}
				// On a match, the three key parts are stored on the activity before the link is
				// applied and setup moves to the CONNECT step.
				Triple parts = LicenseLinks.parseKey(scanned);
				if (parts != null)
				{
					setupActivity.keyFirst = (String) parts.getFirst();
					setupActivity.keySecond = (String) parts.getSecond();
					setupActivity.keyThird = (String) parts.getThird();
					setupActivity.applyLicenseFromLink(scanned);
					setupActivity.showStep(SetupStep.CONNECT);
				}
				else
				{
					// Otherwise the trimmed text is tried as a URI first, then as plain key text.
					String text = StringsKt.trim((CharSequence) scanned).toString();
					Uri uri = null;
					try
					{
						uri = Uri.parse(text);
					}
					catch (Exception e)
					{
					}
					String link = null;
					if (uri != null)
					{
						boolean isAppLink = Intrinsics.areEqual(uri.getScheme(), "") && Intrinsics.areEqual(uri.getHost(), "license");
						String path;
						// A web link qualifies only for http or https with a path containing
						// "aktivieren" in any letter case.
						boolean isWebLink = (Intrinsics.areEqual(uri.getScheme(), "http") || Intrinsics.areEqual(uri.getScheme(), "https"))
								&& (path = uri.getPath()) != null && StringsKt.contains(path, "aktivieren", true);
						if (isAppLink || isWebLink)
						{
							// The first parameter's trimmed value is used as is, while the
							// fallback parameter's value is URI-encoded.
							String queryParameter = uri.getQueryParameter("");
							if (queryParameter != null)
							{
								String value = StringsKt.trim((CharSequence) queryParameter).toString();
								if (value.length() > 0)
								{
									link = "".concat(value);
								}
							}
							if (link == null)
							{
								String otherParameter = uri.getQueryParameter("");
								if (otherParameter != null)
								{
									String value = StringsKt.trim((CharSequence) otherParameter).toString();
									if (value.length() > 0)
									{
										link = "".concat(Uri.encode(value));
									}
								}
							}
						}
					}
					// If the URI yields no link, Account.parseKeyText gets the trimmed text, and a
					// non-null key is encoded into the link.
					if (link == null)
					{
						String key = Account.INSTANCE.parseKeyText(text);
						if (key != null)
						{
							link = "".concat(Uri.encode(key));
						}
					}
					if (link != null)
					{
						Intent intent = new Intent(setupActivity, LicenseActivity.class);
						intent.setAction("android.intent.action.VIEW");
						intent.setData(Uri.parse(link));
						setupActivity.startActivity(intent);
					}
					else
					{
						// Toast duration 1 is Toast.LENGTH_LONG.
						Toast.makeText(setupActivity, Strings.translate("Das ist kein Spedinavi-QR-Code"), 1).show();
					}
				}
				return Unit.INSTANCE;
			}
			default:
			{
				VoicePackLoader loader = (VoicePackLoader) target;
				String msg = (String) input;
				Intrinsics.checkNotNullParameter(msg, "msg");
				// The failure flag is static, so it is shared by every loader instance.
				VoicePackLoader.loadFailed = true;
				Toast.makeText(loader.context,
						Strings.format("Sprachpaket konnte nicht geladen werden: {0}", new Object[] { msg }), 1).show();
				// Voice output is disabled in the settings before the reload; the settings object
				// is attached to the context first.
				if (loader.resetOnFailure)
				{
					VoiceSettings settings = VoiceSettings.INSTANCE;
					settings.attach(loader.context);
					settings.setEnabled(false);
					loader.reload();
				}
				return Unit.INSTANCE;
			}
		}
	}
}
