/*
 * A plain bean for a forward action's type, title and url; the outer ForwardAnswer has no state
 * and only nests it.
 */
package com.xiaomi.miui.kefu.model;

public class ForwardAnswer {

	public ForwardAnswer() {
	}

	public static class ForwardAction {

		public ForwardAction() {
		}

		public String getTitle() {
			return title;
		}

		public String getType() {
			return type;
		}

		public String getUrl() {
			return url;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		private String type;

		private String title;

		private String url;

	}
}
