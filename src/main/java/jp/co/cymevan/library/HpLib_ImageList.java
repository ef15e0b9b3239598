/*
 * Node of a doubly linked list pairing an HpLib_Image with an integer id through prev and next
 * links.
 */
package jp.co.cymevan.library;

//******************************************************************************
//Java用リスト構造
//******************************************************************************
public class HpLib_ImageList 
{
	HpLib_Image image;
	public int id;

	HpLib_ImageList    prev;
	HpLib_ImageList    next;
}
