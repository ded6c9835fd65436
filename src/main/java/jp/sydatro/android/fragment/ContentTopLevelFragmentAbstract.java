package jp.sydatro.android.fragment;

/**
 * 各コンテンツのルート階層に当たるFragmentが継承する抽象クラス
 *
 */
public abstract class ContentTopLevelFragmentAbstract extends WithBarFragment {

	/**
	 * BackKey事象検知時の挙動を決めるメソッド
	 *
	 * 戻り値 false：BackKeyDownの挙動を行なわない　true：BackKeyDownの挙動を行う
	 *
	 * @return 実行可否を実行先で判断
	 */
	public abstract boolean onBackKeyDown();
}
