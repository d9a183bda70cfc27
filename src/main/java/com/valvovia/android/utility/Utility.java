/*
 * Holds app-wide static state and helpers for one Android app. Three long HTML strings carry an
 * editor's note with a disclaimer, a description of the app, and a history of manipulative
 * therapy. Shared mutable fields describe a download in progress, and a list holds the names of
 * files to fetch. Helper methods open an indications dialog, show a one-button alert, test whether
 * Wi-Fi or mobile networking is available, and fill the download list. Every member is static, so
 * all callers in the process read and write one shared copy. populateFilesToDownload must run
 * before FilesToDownload is read, and each run appends the full set of names again.
 */
package com.valvovia.android.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;

import com.valvovia.android.omtue.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Has only static members and the implicit public constructor, so callers reach everything through
 * the class name, and an instance would hold nothing of its own.
 */
public class Utility {
	
	/**
	 * Starts as null, the default for an object field, until some caller assigns a File to it.
	 */
	public static File directory; 
	/**
	 * Starts at 0, the int default, until a caller sets it.
	 */
	public static int downloadingFileLengthInKb; 

	
	/**
	 * One HTML document built as a single table: the first row holds the editor's note, the second
	 * a bold heading, and the third the disclaimer body, with paragraphs split by double line
	 * breaks. The markup only takes effect where the string is rendered as HTML; shown as plain
	 * text, the tags would appear literally. Quotes inside are escaped with a backslash so the
	 * Java literal stays closed.
	 */
	public static String disclaimer = "<html><body><table border=\"0\" ><tr><td>Note from the Editor:  Quality patient care depends on not only the use of current best evidence to guide our clinical decision-making and interventions, but also on the use of sound clinical judgment with which to decipher the relevance of the evidence for each individual patient.  The latter must not be undervalued.  In addition to providing review and education, these manipulative therapy reference tools attempt to consolidate the evidence regarding manipulative therapy for musculoskeletal conditions and place it in a framework that assists the examiner in making sound clinical treatment choices.  However, the medical literature is not without limitations and does not always represent the patient standing in your clinic.<br> </td></tr>" +
			
			"<tr><td><b><br>Medical Disclaimer:</b><br> </td> </tr>"    +
			"<tr><td>There are some limitations to this application. This tool is meant as an adjunct, not replacement, to clinical patient management.These techniques should have been previously learned and mastered by the clinician prior to use of this application. Regarding the evidence platform, some authors have provided more detailed instructions then others regarding specific techniques that have been used in their clinical trials and patient population.  Northwind Medical Software does not warrant that the information or the interpretation is accurate and therefore you should confirm all information with the original source.  <br><br>The information in this application provides a condensed reference from the information readily available from medical peer-reviewed medical journals.  Northwind Medical Software  does not warrant and expressly disclaims that the information in this application is complete, accurate, or current, and is not held responsible for any misrepresentation or inaccuracies contained in this application.  Northwind Medical Software does not warrant that this information is appropriate for use outside of the United States.  By using this application you agree to its use as an educational aid and not for diagnosis or treatment of a medical condition, or to override the exercise of professional judgment by a healthcare professional.  Due to the possibility of human error you should confirm all of the information enclosed in this program through independent sources.  Northwind Medical Software does not advocate the use of any procedure or treatment described in this program and is not responsible for medical misdiagnosis or misuse of an intervention due to typographical or other errors in this program.<br><br>To the extent permitted by law, this product is provided on an \"as is\" basis and Northwind Medical Software provides no warranties of any kind whether expressed or implied, and Northwind Medical Software, the OMT clinical application program, and its licensors disclaim any liability, loss, or damage caused by its content.<br><br>By continuing to use this program/product, you are indicating your agreement and acceptance of these terms.Northwind Medical Software </td></tr></table></body></html>";
	/**
	 * Starts at 0, the int default, until a caller assigns it.
	 */
	public static int popUp_height; 
	
	
	/**
	 * Two sections, each made of a bold heading row followed by a body row in font size 2, with an
	 * empty row between them. The adjacent literals are joined with +, so a space must sit at the
	 * end of one piece or the start of the next. For example, "in the" + " context" keeps its
	 * space, while dropping that space would merge the two words.
	 */
	public static String aboutThisApp = "<html><body><table   border=\"0\" ><tr><td><strong>Purpose of Application</strong><br></td></tr><tr> <td> <font size=\"2\">This "+
		"application is not intended to be comprehensive, but rather to provide the reader an evidenced based perspective on the role of manipulative "+
		"therapy in the management of common musculoskeletal diagnoses encountered by various healthcare disciplines.  Techniques are presented in the"+
		" context of the current best evidence supporting their utility in treating certain musculoskeletal pathologies.   Short evidence summaries"+
		" for other commonly administered interventions are provided to give the user an appreciation of the relative value of OMT in treating a "+
		"particular diagnosis.   Detailed descriptions of the manipulative techniques used in the reviewed studies are provided.  Every effort was "+
		"made to describe techniques as they were performed in their respective studies.  Please read DISCLAIMER for further limitations of this "+
		"application.</font><br></td></tr><tr><td></td></tr>" +
				"<tr><td> <strong>Clarification of Language </strong>  <br> </td> </tr>" +
				"<tr><td> <font size=\"2\">There is considerable variability within the healthcare community regarding the terminology to describe manipulative techniques.  " +
				"For the purpose of this application, the acronym OMT stands for \"Orthopaedic Manipulative Therapy\" and encompasses manual techniques that"+
				" are used to treat orthopaedic or musculoskeletal conditions. They include high-velocity, low-amplitude thrust, high and low grade non-thrust "+
				"joint and soft-tissue mobilizations, contract-relax (also known as \"muscle-energy\") and muscle stretching techniques.  All of these are included in the "+
				"category of OMT.  The terms \"low-grade\" and \"high-grade\" refer to the depth of the manipulation/mobilization into joint resistance.  A low-grade" +
				" mobilization would indicate movement at the onset or the beginning of joint resistance.  A high-grade mobilization would indicate movement into and "+
				"towards the end of joint resistance.  Techniques that are to only be performed as thrust manipulations have been labeled as such in their title.  Some "+
				"techniques may be performed as non-thrust high or low-grade mobilizations initially and progressed to a thrust manipulation.  When this is the case they "+
				"have been identified as such.  Other terms that often cause confusion are the terms \"manipulation\" and \"mobilization\".  In this application series, "+
				"mobilization will most commonly refer to non-thrust techniques and manipulation to high velocity, low amplitude thrust techniques. We hope the videos and"+
				" detailed instructions will help clarify any potential loss of translation in terminology across disciplines.</font> </td></tr></body></html>";
	
		/**
		 * This text is rendered as HTML, so a literal ampersand must be written as &amp; and
		 * dashes as entities such as &mdash;, as done in the references. Any quote inside must
		 * stay escaped for Java.
		 */
		public static String histofOMT = "<html><body><table  border=\"0\" ><tr><td><strong><br>Historical Overview </strong></td></tr>"+
			" <tr><td><font size=\"2\">The use of manipulative therapy as a therapeutic intervention likely predates the earliest medical writings known to man."+
			"   Hippocrates (460-357 BC), considered by many to be the father of modern medicine, wrote extensively on the methodology and benefits of manual medicine. " +
			" His writings include descriptions of numerous manual techniques, including the use of thrust like manipulations with the hand or foot for various musculoskeletal "+
			"disorders.  And although he is responsible for our earliest known writings on manipulation, Hippocrates himself describes manipulation as an \"old art\"(Harris)."+
			"  Since Hippocrates time, countless groups have practiced manipulation, including American Indian tribes, Arab physicians, European surgeons, and the Bone Setters "+
			"of England and North America (Paris, Harris, Wadell, Lomax).</font></td></tr>" +
			
			"<tr><td><br><strong><em>Osteopathy </em></strong> <br></td> </tr><tr><td><font size=\"2\">Manipulation gained popularity in the late nineteenth century in North America with the advent of"+
					" Osteopathic Medicine.  Osteopathy was founded in 1874 by Andrew Still, a Missouri physician who turned away from orthodox medicine following the death of"+
					" his three sons from Meningitis.  Still, who championed himself as \"the lightening bonesetter of Missouri\", claimed that diseases of the body were partly"+
					" the result of 'dislocated bones' that impeded vascular and neural 'flow'.  Joint manipulation relieved pressure on nerves and blood vessels, thereby facilitating "+
					"the body itself to combat a host of disease processes. (Harris, Waddell).  By the early 20th century osteopathic physicians had begun to broaden their approach to "+
					"medicine from a strict interpretation of Still's postulates, to one that accepted many of the teachings and practices of allopathic medicine.  As the profession evolved, "+
					"joint manipulation became a less critical skill set for the practicing Osteopathic Doctor (D.O.).  Today's D.O.'s enjoy equal privileges with their counterparts in allopathic "+
					"medicine (M.D.).  And although many D.O's still learn and practice manipulative therapy, the majority of joint manipulation that occurs in orthodox medicine today is carried "+
					"out by Physical Therapists (Wadell).</font></td></tr>" +
					"<tr><td><br><strong><em>Chiropractic </em></strong> <br></td></tr><tr><td><font size=\"2\">The profession perhaps most commonly associated with thrust manipulation is Chiropractic. "+
					" Chiropractic was founded in 1895 by Daniel Palmer, a former green grocer and magnetic healer who practiced in Davenport Iowa 150 miles from where Andrew Still"+
					" founded Osteopathy (Harris, Wadell).  Palmer's philosophies shared similarities to those of Osteopathy but were by no means identical.  Chief among the similarities"+
					" was the belief that joint manipulation had the power to unleash the body's inherent ability to heal itself.  Palmer stated that a major cause of pain and disease"+
					" were malpositioned vertebral segments he termed 'subluxations' that impinged neural, vascular and lymphatic structures passing through the intervertebral foramen"+
					" (Paris, Harris). The disrupted nerve impulse produced dysfunction and disease in structures receiving their innervation from these subluxed vertebral levels."+
					"  Spinal manipulation or 'adjustments' alleviated this neural impingement, restoring the nerve's impulse and thus facilitated organic healing of the diseased "+
					"structure (Harris, Paris).  Palmer's theories differed from those of Still in that he focused on the disrupted neural flow and was not as concerned with other"+
					" elements such as blood or lymph (Wadell).  Additionally, Palmer stressed the mind-body relationship as well as the importance of his particular manipulation "+
					"methods in which he claimed to use the vertebral spinous and transverse processes as levers (Harris, Wadell).  Today, there is considerable variability in the philosophies"+
					" and practice patterns within the chiropractic community.  Many Chiropractic schools teach traditional theories and methods as described by Palmer while others"+
					" mix traditional teachings with more current concepts in rehabilitation science (Wadell, Paris).  Unlike Osteopathy, chiropractic has maintained it's identity"+
					" as a naturopathic discipline and has remained a distinct alternative to orthodox medicine. </font> </td></tr><tr><td><br><strong><em>Physical Therapy </em></strong> <br></td>" +
				"</tr><tr><td><font size=\"2\">Manipulative therapy has never been regarded as the centerpiece of Physical Therapy practice.  " +
				"Unlike Chiropractic and early Osteopathy, Physical Therapy has generally not put forward or subscribed to theories on the far-reaching benefits of manipulation for multiple body systems.  " +
				" The American Physical Therapy Association Orthopedic Section's position statement on mobilization / manipulation states that mobilization / manipulation techniques are"+
				" <em>\"one component of the conservative management of the patient with musculoskeletal disorder and are used in combination with a variety of physical therapy procedures to"+
				" assist in the elimination of pain and improve function in activities of daily living and in recreational and work settings.\"</em><br><br>"+
					"Physical Therapists have utilized thrust manipulation in the treatment of neuromuscular and musculoskeletal impairments since the inception of the profession"+
					" circa 1900 (MEM, Paris).  Because of their close association with allopathic medicine, early physical therapists learned manipulation from MD's (Harris, Paris). "+
					" Throughout the early to mid 1900's prominent physicians such as James and John Mennell (father and son) and Edgar and James Cyriax (father and son) lectured and"+
					" wrote extensively on manipulation primarily to an audience of Physical Therapists (Paris).Today, these roles have reversed; physical therapists now frequently teach"+
					" manipulation to physicians (Harris, Paris).<br><br>By 1960, as Physical Therapy's subordinate relationship to orthodox medicine evolved to a more collaborative one,"+
					" Physical Therapists began developing unique approaches to thrust manipulation as well as conducting research on the efficacy of manipulation in treating various"+
					" musculoskeletal conditions.Today, manipulation remains an important element of physical therapy practice. Numerous high quality research studies investigating"+
					" the effectiveness of manipulation have validated the critical role manipulation plays in the conservative management of many musculoskeletal diagnoses.  "+
					"Physical Therapists have emerged as leading contributors in this research.</font></td></tr>" +
								
					"<tr><td><br><strong><em>REFERENCES:</em></strong><br><font size=\"2\">(For the history/background of manipulative therapy.  References for individual techniques can "+
					"be found in the \"Evidence Summaries\") </font></td></tr><tr><td></td></tr><tr><td>  <font size=\"2\">Harris JD, McPartland JM. Historical Perspectives of Manual "+
					"Medicine Physical Medicine and Rehabilitation Clinics of North America, 1996; 7(4):679-92<br><br>Paris SV. A History of Manipulative Therapy Through the Ages "+
					"and Up to the Current Controversy in the United States. The Journal of Manual &amp; Manipulative Therapy, 2000;8(2):66-77<br><br>Lomax E. Manipulative Therapy: A historical perspective from"+
					" ancient times to the modern era. In: Goldstein M (ed): The Research Status of Spinal Manipulative Therapy. US Department of Health, Education and Welfare,"+
					" NINCDS Monograph No. 15.<br><br>Waddell G, Allan D. Back pain through history. In: Waddell, G ed. The Back Pain Revolution. Edinburgh: "+
					"Churchhill Livingston, 1998; 45-67.<br><br><em>Manual Manipulative Therapy: A Compendium for Physical Therapists Regarding Practice and Legislative Issues</em>."+
					" LaCrosse, Wis: Orthopaedic Section, American Physical Therapy Association;"+
					" 2001. <br><br>Guide to Physical Therapist Practice. 2nd ed. <em>Phys Ther. </em>2001;81.<br><br>Flynn T, Whitman J, Magel J. <em>"+
					"Orthopaedic Manual Physical Therapy Management of the Cervical-Thoracic Spine and Ribcage</em>. Fort Collins, Colo: Manipulations Inc; 2000. "+
					"<br><br>Wainner R, Flynn T, Whitman J. <em>Spinal and Extremity Manipulation&mdash;The Basic Skill Set for Physical Therapists. </em>Fort Collins, Colo: Manipulations Inc; 2001. <br><br>"+
					"Whitman J, Flynn T, Wainner R, Magel J. <em>Orthopaedic Manual Physical Therapy Management of the Lumbar Spine, Pelvis, and Hip Region</em>. Fort"+
					" Collins, Colo: Manipulations Inc; 2002. </font></td></tr></table></body></html>";

		
		/**
		 * Starts as an empty string rather than null, so code that prints or concatenates it
		 * before any download begins needs no null check.
		 */
		public static String fileBeingDownloaded="";
		/**
		 * Starts at 1 rather than 0, while FilesToDownload is zero-based. Any code that uses this
		 * value as a list index must subtract one.
		 */
		public static int currentDownloadingFileNum=1;
		/**
		 * Defaults to true. chkNetworkStatus returns its result without storing it here, so this
		 * field only changes when some caller assigns it.
		 */
		public static boolean isNetworkAvailable=true;
		/**
		 * Filled by populateFilesToDownload in a fixed order. An ArrayList keeps that insertion
		 * order and accepts duplicates.
		 */
		public static ArrayList<String> FilesToDownload = new ArrayList<>();

		/**
		 * Declared long, unlike the int downloadingFileLengthInKb, so it can hold sizes beyond the
		 * int range.
		 */
		public static long filesizeInKb = 0;

		
		/**
		 * Builds a dialog from R.layout.indications_dialog and returns right after showing it,
		 * without waiting for the user. The dialog stays open until its OK button or the back key
		 * closes it. ctx must be able to host a window, such as an Activity, or show will fail.
		 */
		public static void showIndicationsDialog(Context ctx) {

			final Dialog dialog = new Dialog(ctx);	
			System.out.println(" dialog="+dialog);
			// The content must be set before findViewById runs below. Without it, the dialog has
			// no view tree and the button lookup finds nothing.
			dialog.setContentView(R.layout.indications_dialog);
			dialog.setTitle(" Indications");
			// Lets the back key dismiss the dialog in addition to the OK button.
			dialog.setCancelable(true);
			// show runs before the button is wired, but the listener is attached on the same
			// thread before any touch can be handled, so the first tap still reaches it.
			dialog.show();
			// Searches the dialog's own view tree, not the calling activity's. If the layout lacks
			// this id, the lookup yields null and the next line throws a NullPointerException.
			final Button ok_button  = (Button)dialog.findViewById(R.id.indications_dialog_okbtn);
			// The anonymous listener captures the final dialog reference, so each call's button
			// closes only the dialog created in that same call.
			ok_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// cancel runs any cancel listener before dismissing. None is set here, so it
					// just closes the dialog.
					dialog.cancel();

				}
			});
		}
	
		/**
		 * Shows message in a modal alert with an empty title and a single OK button, then returns
		 * at once. The caller is not told when the alert closes.
		 */
		public static void show_alert(Context ctx, String message) {
			// setCancelable(false) blocks the back key and taps outside the alert, which leaves
			// the OK button as the only way to close it.
			new AlertDialog.Builder(ctx).
			setCancelable(false).
			setTitle("").
			setMessage(message)
			.setNeutralButton("OK",
					new DialogInterface.OnClickListener() {
				// Left empty because AlertDialog closes itself after any of its buttons is
				// clicked. The listener is only a hook for extra work, and none is needed here.
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		}


		/**
		 * Returns true when Wi-Fi, or else mobile data, reports isAvailable. That means the
		 * network could be used, not that a connection is already up. Other network types are not
		 * queried, so a device reachable only through them gets false.
		 */
		public static boolean chkNetworkStatus(Context ct) {
			// Starts false, so only one of the two branches below can turn the result to true.
			boolean isavailable=false;
			
			
			
			// getSystemService returns Object, so the cast is needed. ct must be a live Context
			// for the lookup to succeed.
			ConnectivityManager connMgr   = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Each lookup asks for one network type. Wi-Fi is tested first, and mobile only when
			// Wi-Fi is missing or unavailable. For example, with Wi-Fi off and mobile data on, the
			// else branch runs and the method returns true.
			NetworkInfo        wifi       = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo        mobile     = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);


			// Devices without a given radio report null for that network type
			if(wifi != null && wifi.isAvailable()){
				System.out.println("wifi.isAvailable()");
				isavailable=true;
			}else{
				if(mobile != null && mobile.isAvailable()){
					System.out.println("mobile.isAvailable()");
					isavailable=true;
				}
			}
			// Returns false when neither type is available, and also when both lookups return
			// null.
			return isavailable;
		}

		/**
		 * Appends the 38 names below to FilesToDownload without clearing the list first. A second
		 * call therefore leaves 76 entries, with each name present twice. The names carry no file
		 * extension and no directory.
		 */
		public static void populateFilesToDownload() {
			
			System.out.println("populateFilesToDownload");

			// The order of these calls sets the list order: this name lands at index 0, and each
			// following call takes the next index.
			FilesToDownload.add("elbow_flexion_distraction");
			FilesToDownload.add("radial_head_anterior_posterior");
			FilesToDownload.add("radial_head_posterior_anterior");
			FilesToDownload.add("radial_head_thrust_mills");
			FilesToDownload.add("radial_head_varus_thrust");
			FilesToDownload.add("elbow_mvm");
			FilesToDownload.add("acromioclavicular_anterior_posterior");
			FilesToDownload.add("acromioclavicular_caudal_mobilization");
			FilesToDownload.add("clavicle_rotation_mobilization");
			FilesToDownload.add("gh_ap_mobilization_high_grade");
			FilesToDownload.add("gh_ap_mobilization_low_grade");
			FilesToDownload.add("gh_caudal_glide_abduction");
			FilesToDownload.add("gh_internal_rotation");
			FilesToDownload.add("gh_long_axis_distraction");
			FilesToDownload.add("gh_pa_prone");
			FilesToDownload.add("gh_prone_pa_in_faber");
			FilesToDownload.add("gh_translational_mobilization");
			FilesToDownload.add("scapular_elevation_depression");
			FilesToDownload.add("gh_horizontal_adduction");
			FilesToDownload.add("gh_external_rotation");
			FilesToDownload.add("gh_caudal_glide_flexion");
			FilesToDownload.add("scapular_protraction_retraction");
			FilesToDownload.add("cmc_flex_ext");
			FilesToDownload.add("druj_ap_pa");
			FilesToDownload.add("druj_pronation");
			FilesToDownload.add("druj_supinaton");
			FilesToDownload.add("epb_apl_stretch");
			FilesToDownload.add("intercarpal_horizontal_flexion");
			FilesToDownload.add("intercarpal_pa_and_ap");
			FilesToDownload.add("radial_deviation");
			FilesToDownload.add("radiocarpal_ap_mobilization");
			FilesToDownload.add("radiocarpal_pa_mobilization");
			FilesToDownload.add("scaphoid_whip");
			FilesToDownload.add("ulnar_deviation");
			FilesToDownload.add("wrist_extension");
			FilesToDownload.add("wrist_flexion");
			FilesToDownload.add("radiocarpal_medial_transverse_glide");
			// Last entry, at index 37 after one call. A name added below it would take index 38
			// and raise the count every loop over the list sees.
			FilesToDownload.add("radiocarpal_lateral_transverse_glide");

			
		
		}
		
}
