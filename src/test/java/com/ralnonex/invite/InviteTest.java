package com.ralnonex.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnonex.AppHost;
import com.ralnonex.HostRunner;
import com.ralnonex.MainActivity;
import com.ralnonex.MainScreenTest;
import com.ralnonex.R;
import com.ralnonex.RalnonexApplication;
import com.facebook.widget.WebDialog;
import com.ralnonex.login.LoginTest;
import com.ralnonex.login.RalnonexLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.AppServerStandIn;
import standin.ContactsStandIn;

@RunWith(HostRunner.class)
public class InviteTest {

	static final String ME = "ann@example.com";
	private final RalnonexApplication app = (RalnonexApplication) RuntimeEnvironment.getApplication();

	@Before
	public void start() {
		AppServerStandIn.start();
		phoneBook();
		// the screen keeps what it found in statics, as long as the app runs
		InviteFriendFamilyActivity.nameContactMap.clear();
		InviteFriendFamilyActivity.addList.clear();
	}

	@After
	public void stopServer() {
		AppServerStandIn.stop();
	}

	/** The phone's contacts and call log, and its account. */
	public static void phoneBook() {
		ContactsStandIn provider = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, provider);
	}

	public static void account(String email) {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
	}

	/** A phone-book entry, as a contacts app writes it; its contact id. */
	public static long contact(String name, String email, String phone, boolean starred) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues raw = new ContentValues();
		raw.put(RawContacts.STARRED, starred ? 1 : 0);
		long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, raw));
		String[][] rows = { { StructuredName.CONTENT_ITEM_TYPE, name }, { Email.CONTENT_ITEM_TYPE, email }, { Phone.CONTENT_ITEM_TYPE, phone } };
		for (String[] row : rows) {
			if (row[1] != null) {
				ContentValues data = new ContentValues();
				data.put(Data.RAW_CONTACT_ID, id);
				data.put(Data.MIMETYPE, row[0]);
				data.put(Data.DATA1, row[1]);
				resolver.insert(Data.CONTENT_URI, data);
			}
		}
		return id;
	}

	/** Signed up with email, the terms accepted, on the main screen. */
	static AppHost signedUp() {
		account(ME);
		return LoginTest.signUp(ME, "secret1", "secret1").click(R.id.button_eula_accept);
	}

	static AppHost inviteFamily(AppHost host) {
		return MainScreenTest.tab(host, MainActivity.POS_FAMILY).click(R.id.invite_more_family_empty_case);
	}

	/** The names the list shows, in order ("-" for the separator). */
	static List<String> rows(AppHost host) {
		ListView list = host.view(R.id.contactsList);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name_entry);
			names.add(name == null ? "-" : name.getText().toString());
		}
		return names;
	}

	static View row(AppHost host, String name) {
		ListView list = host.view(R.id.contactsList);
		return list.getChildAt(rows(host).indexOf(name));
	}

	/** Taps a contact of the invite part. */
	static AppHost pick(AppHost host, String name) {
		ListView list = host.view(R.id.contactsList);
		int position = rows(host).indexOf(name);
		list.performItemClick(list.getChildAt(position), position, position);
		return host.settle();
	}

	@Test
	public void invitingFamilyAddsAUserFromThePhoneBookAndMailsAnInvitationToAnother() {
		AppHost host = signedUp();
		MainScreenTest.person("bob@example.com", "Bob", null);
		contact("Bob", "bob@example.com", "555-0101", false);
		contact("Zed", "zed@example.com", null, false);
		contact("Ann Lee", ME, null, false);
		inviteFamily(host);
		assertTrue(host.current() instanceof InviteFriendFamilyActivity);
		assertEquals("[Bob, -, Zed]", rows(host).toString());

		row(host, "Bob").findViewById(R.id.add_contact_button).performClick();
		host.settle();
		AppServerStandIn.Invitation invitation = AppServerStandIn.invitations.get(0);
		assertEquals(ME + " " + "bob@example.com family", invitation.from + " " + invitation.to + " " + invitation.type);
		assertFalse(row(host, "Bob").findViewById(R.id.add_contact_button).isEnabled());

		pick(host, "Zed").click(R.id.invite_contact_button);
		assertEquals(app.getString(R.string.invitation_sent), ShadowToast.getTextOfLatestToast());
		assertEquals("[zed@example.com: invitation from Ann Lee]", AppServerStandIn.mails.toString());
		assertEquals(2, AppServerStandIn.invitations.size());

		host.back();
		assertTrue(host.current() instanceof MainActivity);
		MainScreenTest.tab(host, MainActivity.POS_FAMILY);
		assertEquals(View.VISIBLE, host.view(R.id.tab_view_family_container).getVisibility());
	}

	// ------------------------------------------------------------------ rules

	/** From a fresh install, through the tutorial, signed in with the Facebook button. */
	static AppHost facebookUser() throws InterruptedException {
		AppHost host = new AppHost().launch().run(4000);
		((ViewPager) host.view(R.id.pager)).setCurrentItem(3);
		host.settle().click(R.id.tut_finish_btn).click(R.id.btn_fb_login);
		for (int i = 0; i < 100 && !host.current().isFinishing(); i++) {
			Thread.sleep(50);
		}
		return host.settle().click(R.id.button_eula_accept);
	}

	@Test
	public void aFacebookFriendGetsAnAppRequestAndTheServerTheInvitation() throws InterruptedException {
		AppHost host = facebookUser();
		MainScreenTest.tab(host, MainActivity.POS_FRIENDS).click(R.id.invite_more_friends_empty_case);
		assertEquals("[Alex Placeholder, Robin Sample]", rows(host).toString());
		pick(host, "Robin Sample").click(R.id.invite_contact_button);
		assertEquals("100005301", WebDialog.APP_REQUESTS.get(WebDialog.APP_REQUESTS.size() - 1).getString("to"));
		AppServerStandIn.Invitation invitation = AppServerStandIn.invitations.get(0);
		assertEquals("100004217 100005301 friend", invitation.from + " " + invitation.to + " " + invitation.type);
		assertEquals(RalnonexContact.STATUS_AWAIT, app.getFriendsStatistics().get(0).contactState);
	}

	@Test
	public void withoutLoginInviteMoreOpensTheLoginScreenAndThenTheInviteScreen() {
		AppHost host = new AppHost().launch().run(4000);
		((ViewPager) host.view(R.id.pager)).setCurrentItem(3);
		host.settle().click(R.id.tut_finish_btn).click(R.id.btn_skip).click(R.id.button_eula_accept);
		inviteFamily(host);
		assertTrue(host.current() instanceof RalnonexLoginActivity);
		host.click(R.id.btn_sign_up);
		int[] fields = { R.id.first_name, R.id.last_name, R.id.sign_up_email, R.id.sign_up_password, R.id.sign_up_password_retype };
		String[] values = { "Ann", "Lee", ME, "secret1", "secret1" };
		for (int i = 0; i < fields.length; i++) {
			((EditText) host.view(fields[i])).setText(values[i]);
		}
		host.click(R.id.sign_up_btn);
		assertTrue(host.current() instanceof InviteFriendFamilyActivity);
		assertEquals("type_family", host.current().getIntent().getStringExtra("type"));
	}

	@Test
	public void anAddedUserWaitsAsPendingInTheFamilyListEvenWhenTheServerIsGone() {
		AppHost host = signedUp();
		MainScreenTest.person("bob@example.com", "Bob", null);
		contact("Bob", "bob@example.com", null, false);
		inviteFamily(host);
		row(host, "Bob").findViewById(R.id.add_contact_button).performClick();
		host.settle();
		AppServerStandIn.stop();
		MainScreenTest.tab(host.back(), MainActivity.POS_FAMILY);
		ListView family = host.view(R.id.family_list_view);
		assertEquals("Bob", ((TextView) family.getChildAt(0).findViewById(R.id.pending_contact_name)).getText().toString());
	}

	@Test
	public void aContactWithTwoAddressesIsInvitedAtTheOnePicked() {
		AppHost host = signedUp();
		long kim = contact("Kim", "kim@home.example", null, false);
		ContentValues work = new ContentValues();
		work.put(Data.RAW_CONTACT_ID, kim);
		work.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
		work.put(Data.DATA1, "kim@work.example");
		app.getContentResolver().insert(Data.CONTENT_URI, work);
		pick(inviteFamily(host), "Kim");
		// the dialog lists its title, the (hidden) search field, a row for each address and OK
		ViewGroup choices = host.view(R.id.invite_dialog_root);
		choices.getChildAt(3).performClick();
		host.settle().click(R.id.invite_contact_button);
		assertEquals("[kim@work.example: invitation from Ann Lee]", AppServerStandIn.mails.toString());
	}

	@Test
	public void aChoiceLeftUnsentIsNotSentOnTheNextVisit() {
		AppHost host = signedUp();
		contact("Zed", "zed@example.com", null, false);
		contact("Amy", "amy@example.com", null, false);
		pick(inviteFamily(host), "Zed").back();
		pick(inviteFamily(host), "Amy").click(R.id.invite_contact_button);
		assertEquals("[amy@example.com: invitation from Ann Lee]", AppServerStandIn.mails.toString());
	}

	@Test
	public void theFilterKeepsTheContactsWhoseNameHoldsTheText() throws InterruptedException {
		AppHost host = signedUp();
		contact("Zed Young", "zed@example.com", null, false);
		contact("Amy Zoller", "amy@example.com", null, false);
		contact("Tom", "tom@example.com", null, false);
		inviteFamily(host);
		((EditText) host.view(R.id.auto_contact_edit)).setText("zo");
		// the filter works on its own thread
		for (int i = 0; i < 100 && rows(host.settle()).size() != 1; i++) {
			Thread.sleep(20);
		}
		assertEquals("[Amy Zoller]", rows(host).toString());
	}

	@Test
	public void theChosenNamesFillAtMostFourRows() {
		AppHost host = signedUp();
		String[] names = { "Abigail Longname-Smithsonian One", "Abigail Longname-Smithsonian Two",
				"Abigail Longname-Smithsonian Three", "Abigail Longname-Smithsonian Four", "Abigail Longname-Smithsonian Five" };
		for (int i = 0; i < names.length; i++) {
			contact(names[i], "abby" + i + "@example.com", null, false);
		}
		inviteFamily(host);
		for (String name : names) {
			pick(host, name);
		}
		assertEquals(4, ((ViewGroup) host.view(R.id.select_area)).getChildCount());
		assertEquals(app.getString(R.string.too_many_contacts), ShadowToast.getTextOfLatestToast());
	}
}
