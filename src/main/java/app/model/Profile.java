/*
 * Immutable holder for a profile's title, subtitle, description, url, ProfileKind, author,
 * license, hash and integer version, each final and set once by the constructor.
 */
package app.model;

import d2.ProfileKind;

public class Profile {

	public final String title;
	public final String subtitle;
	public final String description;
	public final String url;
	public final ProfileKind kind;
	public final String author;
	public final String license;
	public final String hash;
	public final int version;

	public Profile(String title, String subtitle, String description
			, String url, ProfileKind kind
			, String author, String license, String hash, int version) {
		this.title = title;
		this.subtitle = subtitle;
		this.description = description;
		this.url = url;
		this.kind = kind;
		this.author = author;
		this.license = license;
		this.hash = hash;
		this.version = version;
	}

}
