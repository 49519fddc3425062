package gov.va.rams.docx4j;

import java.io.File;
import java.util.List;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;

/**
 * Writes the responses of one form section, in order, to a new Word document.
 */
public class DocXFormGenerator {

	public enum ResponseType {
		Boolean, String
	}

	/**
	 * One response: a Boolean holds "true" or "false" (null when not given), a String its text.
	 */
	public static class Response {
		private final ResponseType type;
		private final String value;

		public Response(ResponseType type, String value) {
			this.type = type;
			this.value = value;
		}
	}

	/**
	 * Writes wordDocumentType ("InformedConsent" or "HIPAA") for the section to a temporary .docx:
	 * a title, then a paragraph a response, a Boolean as a checked or unchecked box.
	 */
	public File doGeneration(Integer sectionNumber, List<Response> responses, String wordDocumentType) throws Exception {
		WordprocessingMLPackage wordMLPackage = WordprocessingMLPackage.createPackage();
		MainDocumentPart document = wordMLPackage.getMainDocumentPart();
		document.addStyledParagraphOfText("Title", wordDocumentType + " section " + sectionNumber);
		for (Response response : responses) {
			String text;
			if (response.value == null) {
				text = "";
			} else if (response.type == ResponseType.Boolean) {
				text = Boolean.parseBoolean(response.value) ? "\u2612" : "\u2610";
			} else {
				text = response.value;
			}
			document.addParagraphOfText(text);
		}
		File file = File.createTempFile(wordDocumentType + "-section" + sectionNumber + "-", ".docx");
		wordMLPackage.save(file);
		return file;
	}
}
