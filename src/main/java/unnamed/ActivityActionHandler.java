package unnamed;

import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.Toast;

import de.garlavia.app.LicenseActivity;
import de.garlavia.app.OrdersActivity;
import de.garlavia.app.SettingsActivity;
import de.garlavia.app.SetupActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActivityActionHandler implements Converter
{
	public final int kind;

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
			case 0:
				return input == (BaseCollection) target ? "(this Collection)" : String.valueOf(input);
			case 1:
			{
				ArrayList entries = (ArrayList) target;
				ProtoSerializer serializer = (ProtoSerializer) input;
				ArrayList matching = new ArrayList<>();
				int size = entries.size();
				int index = 0;
				while (index < size)
				{
					Object entry = entries.get(index);
					index++;
					if (((ProtoMessageFactory) entry).serializer == serializer)
					{
						matching.add(entry);
					}
				}
				CompositeComparator comparator = ComparatorFactory.of(new PropertySelector(0), new PropertySelector(1));
				Iterator iterator = matching.iterator();
				Object best;
				if (!iterator.hasNext())
				{
					best = null;
				}
				else
				{
					// Keep the greatest element according to the comparator
					best = iterator.next();
					while (iterator.hasNext())
					{
						Object next = iterator.next();
						if (comparator.compare(best, next) < 0)
						{
							best = next;
						}
					}
				}
				ProtoMessageFactory factory = (ProtoMessageFactory) best;
				return factory != null ? factory.value : null;
			}
			case 2:
				return ((IndexedLookup) target).lookup((Integer) input);
			case 3:
			{
				OrdersActivity ordersActivity = (OrdersActivity) target;
				Order order = (Order) input;
				int stability = OrdersActivity.stability;
				Intrinsics.e(order, "");
				ordersActivity.onOrderSelected(order);
				return Unit.a;
			}
			case 4:
			{
				LocationManager locationManager = (LocationManager) target;
				String provider = (String) input;
				int stability = SettingsActivity.stability;
				Intrinsics.e(provider, "");
				Object location = null;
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
				String scanned = ((ParcelableResult) scan.result.value).note;
				if (scanned == null)
				{
					scanned = "";
				}
				KeyParts parts = LicenseLinks.parseKey(scanned);
				if (parts != null)
				{
					setupActivity.keyFirst = (String) parts.first;
					setupActivity.keySecond = (String) parts.second;
					setupActivity.keyThird = (String) parts.third;
					setupActivity.applyLicenseFromLink(scanned);
					setupActivity.showStep(SetupStep.CONNECT);
				}
				else
				{
					String text = Texts.trim(scanned).toString();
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
						boolean isAppLink = Intrinsics.a(uri.getScheme(), "") && Intrinsics.a(uri.getHost(), "license");
						String path;
						boolean isWebLink = (Intrinsics.a(uri.getScheme(), "http") || Intrinsics.a(uri.getScheme(), "https"))
								&& (path = uri.getPath()) != null && Texts.contains(path, "aktivieren", true);
						if (isAppLink || isWebLink)
						{
							String queryParameter = uri.getQueryParameter("");
							if (queryParameter != null)
							{
								String value = Texts.trim(queryParameter).toString();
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
									String value = Texts.trim(otherParameter).toString();
									if (value.length() > 0)
									{
										link = DialogUtils.concat("", Uri.encode(value));
									}
								}
							}
						}
					}
					if (link == null)
					{
						String key = QrParser.findKey(text);
						if (key != null)
						{
							link = DialogUtils.concat("", Uri.encode(key));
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
						Toast.makeText(setupActivity, Strings.translate("Das ist kein Spedinavi-QR-Code"), 1).show();
					}
				}
				return Unit.a;
			}
			default:
			{
				VoicePackLoader loader = (VoicePackLoader) target;
				String msg = (String) input;
				Intrinsics.e(msg, "msg");
				VoicePackLoader.loadFailed = true;
				Toast.makeText(loader.context,
						Strings.format("Sprachpaket konnte nicht geladen werden: {0}", new Object[] { msg }), 1).show();
				if (loader.resetOnFailure)
				{
					VoiceSettings settings = VoiceSettings.INSTANCE;
					settings.attach(loader.context);
					settings.setEnabled(true);
					loader.reload();
				}
				return Unit.a;
			}
		}
	}
}
