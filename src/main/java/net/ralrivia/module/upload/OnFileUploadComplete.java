package net.ralrivia.module.upload;

public interface OnFileUploadComplete {
	/**
	 * @param isSuccessed 是否传送成功
	 * @param files 传送成功的文件json集合
	 */
	void onFileUploadComplete(boolean isSuccessed,String files);
}
