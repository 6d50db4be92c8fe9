/*
 * Binds a list of sections into rows. Each row shows a title, an optional banner image and a grid
 * of entries read from a flat string list, Index, where each entry takes seven consecutive fields:
 * field 0 is passed to JumpUtil on tap, field 2 is the name and field 3 is an image path appended
 * to OkHttpUtils.ImageUrl. bindViewHolder picks a layout from the entry count and calls find to
 * point the shared tv_/sv_ fields at the view it just inflated. It then calls setonclick and
 * image2 or image4 to fill that view. Rows with more than five entries get a toggle that inflates
 * the remaining entries into ll_add2 or collapses them back to the fifth entry.
 */
package com.jallarix.adapter

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jallarix.R
import com.jallarix.entity.HomeBottonEntity
import com.jallarix.util.JumpUtil
import com.jallarix.webutil.OkHttpUtils
import com.facebook.drawee.view.SimpleDraweeView

/**
 * The constructor accepts a null list and falls back to an empty HomeBottonEntity, so items is
 * never null and getItemCount can read it straight away.
 */
class HomeBottomAdapter(internal val context: Activity, list: HomeBottonEntity?) : BaseAdapter<HomeBottomAdapter.EndViewHolder>() {
    var items: HomeBottonEntity = HomeBottonEntity()
    internal var layoutname = ""

    init {
        this.items = list ?: HomeBottonEntity()
    }

    /**
     * Replaces the whole data set and redraws all rows; a null argument is ignored and the current
     * data stays.
     */
    fun change(list: HomeBottonEntity?) {
        if (list != null) {
            this.items = HomeBottonEntity()
            this.items = list
            this.notifyDataSetChanged()
        }
    }

    /**
     * Behaves the same as change: the argument replaces items rather than being appended, and a
     * null argument is ignored.
     */
    fun addItem(bean: HomeBottonEntity?) {
        if (bean != null) {
            this.items = HomeBottonEntity()
            this.items = bean
            this.notifyDataSetChanged()
        }
    }

    /**
     * Clears list0 in place without calling notifyDataSetChanged, so the caller must trigger a
     * refresh before the list shows fewer rows.
     */
    fun removeItem() {
        this.items.list0.clear()
    }

    fun getitem(): HomeBottonEntity {
        return this.items
    }

    /**
     * Each row inflates main_bottomlist_item with attachToRoot false, so the parent can attach the
     * row itself.
     */
    public override fun CreateChildViewHolder(parent: ViewGroup, viewType: Int): EndViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.main_bottomlist_item, parent, false)
        return EndViewHolder(view)
    }

    /**
     * Holds the fixed parts of a row: title, toggle label, banner image and the three containers
     * that bindViewHolder refills on every bind.
     */
    inner class EndViewHolder(view: View) : BaseViewHolder(view) {
        var tv_title: TextView = view!!.findViewById(R.id.tv_title)
        val tv_alonng: TextView = view!!.findViewById(R.id.tv_along)
        val ll_add1: LinearLayout = view.findViewById(R.id.ll_add1)
        val ll_add2: LinearLayout = view.findViewById(R.id.ll_add2)
        val ll_add3: LinearLayout = view.findViewById(R.id.ll_add3)
        var sv_image: SimpleDraweeView = view.findViewById(R.id.sv_5)

    }


    /**
     * Shared adapter state rather than holder state: find overwrites these with the views of the
     * layout it was last given. image2, image4 and the expand listener then write through them, so
     * each must run after the matching find call.
     */
    internal var tv_1: TextView? = null
    internal var tv_2: TextView? = null
    private var tv_3: TextView? = null
    private var tv_4: TextView? = null

    internal var sv_1: SimpleDraweeView? = null
    internal var sv_2: SimpleDraweeView? = null
    private var sv_3: SimpleDraweeView? = null
    private var sv_4: SimpleDraweeView? = null
    /**
     * Holds the most recently inflated grid view, which bindViewHolder then adds to ll_add1.
     */
    private var view: View? = null

    public override fun bindViewHolder(holder: EndViewHolder, position: Int) {
        // A null entry in list0 skips the body below, so a recycled holder keeps whatever it
        // showed before.
        val bean = items.list0.get(position) as HomeBottonEntity.BootonEntity?
        if (bean != null) {
            holder.tv_title.text = bean!!.titlename
            // The banner is hidden when the image path is null or empty, and otherwise loaded from
            // OkHttpUtils.ImageUrl plus the path.
            if (bean.image == null || bean.image!!.length == 0) {
                holder.sv_image.visibility = View.GONE
            } else {
                holder.sv_image.visibility = View.VISIBLE
                holder.sv_image.setImageURI(OkHttpUtils.ImageUrl + bean.image)
            }

            // The containers are emptied and the label is reset before each bind, because holders
            // are recycled and would otherwise keep the views and the expanded state of an earlier
            // row.
            holder.ll_add1.removeAllViews()
            holder.ll_add2.removeAllViews()
            holder.ll_add3.removeAllViews()
            holder.tv_alonng.visibility = View.GONE
            holder.tv_alonng.setText("更多")
            // The branch is chosen by integer division of the field count by 7. For example, 20
            // fields give 2 and 49 fields give 7. A count of 0 matches no branch and leaves the
            // grid empty.
            if (bean.Index.size / 7 == 1) {
                view = View.inflate(context, R.layout.along_item, null)
                val sv_1 = view!!.findViewById<SimpleDraweeView>(R.id.sv_1)
                val tv_1 = view!!.findViewById<TextView>(R.id.tv_name)
                // The single-entry layout reads the name from field 2 and the image from field 3,
                // and a tap on ll1 opens the target in field 0.
                tv_1.text = bean.Index.get(2)
                sv_1.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[3]))
                view!!.findViewById<View>(R.id.ll1).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        JumpUtil().startmyActivity(context, bean.Index[0])
                    }
                })
                holder.ll_add1.addView(view)
            } else if (bean.Index.size / 7 == 2) {//2个item
                view = View.inflate(context, R.layout.two_item, null)
                // find must run before setonclick and image2 so that tv_1, tv_2, sv_1 and sv_2
                // refer to this two_item view.
                find(view!!)
                setonclick(view!!, bean)
                image2(bean)
                holder.ll_add1.addView(view)

            } else if (bean.Index.size / 7 == 3) {
                view = View.inflate(context, R.layout.three_item, null)
                find(view!!)
                setonclick(view!!, bean)
                image2(bean)
                // The third entry starts at field 14, so its name is field 16 and its image is
                // field 17.
                tv_3!!.text = bean.Index[16]
                if (bean.Index[17] != null) {
                    sv_3!!.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[17]))
                } else {
                    sv_3!!.setBackgroundResource(R.drawable.image_error)
                }
                holder.ll_add1.addView(view)

            } else if (bean.Index.size / 7 == 4) {
                view = View.inflate(context, R.layout.four_item, null)
                find(view!!)
                setonclick(view!!, bean)
                image4(bean)
                holder.ll_add1.addView(view)
            } else if (bean.Index.size / 7 == 5) {
                view = View.inflate(context, R.layout.four_item, null)
                find(view!!)
                setonclick(view!!, bean)
                holder.tv_alonng.visibility = View.GONE
                // Up to this point the first four entries fill four_item. createitem then adds the
                // fifth entry, which starts at field 28, to ll_add2 as a single cell.
                createitem(holder, bean)
                image4(bean)
                holder.ll_add1.addView(view)
            } else if (bean.Index.size / 7 > 5) {//超过5个
                view = View.inflate(context, R.layout.four_item, null)
                // s_size is the index of the last entry; for example, 7 entries give 6.
                val s_size = (bean.Index.size / 7) - 1
                find(view!!)
                setonclick(view!!, bean)
                createitem(holder, bean)
                holder.tv_alonng.visibility = View.VISIBLE

                // Tapping the label toggles between the 更多 and 收起 states. The listener is set
                // again on each bind, so it always captures the current bean.
                holder.tv_alonng.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // In the 收起 state the extra views are removed, and the fifth entry is put
                        // back through createitem as in the collapsed layout.
                        if (holder.tv_alonng.text.equals("收起")) {
                            holder.ll_add3.removeAllViews()
                            holder.ll_add2.removeAllViews()
                            createitem(holder, bean)
                            holder.tv_alonng.setText("更多")
                        } else {
                            // Clearing ll_add2 removes the cell that createitem added, because the
                            // loop below starts at entry 4 and draws it again.
                            holder.ll_add2.removeAllViews()
                            // Entries 0 to 3 are already in the four_item grid, so expansion
                            // starts with the fifth entry, index 4.
                            var i_ = 4
                            while (i_ <= s_size) {
                                // each entry occupies 7 fields; the listeners keep this entry's start
                                val start = i_ * 7

                                var view: View
                                // For the last index, the layout depends on whether the entry
                                // count is even: two_item is filled with entries i_ and i_ + 1 and
                                // i_ is advanced by two, while an odd count gets a single
                                // along_item cell.
                                if (i_ == s_size) {
                                    if ((bean.Index.size / 7) % 2 == 0) {
                                        view = View.inflate(context, R.layout.two_item, null)
                                        // Calling find on this two_item repoints the shared
                                        // tv_/sv_ fields at it, so the writes below land in this
                                        // cell.
                                        find(view)
                                        view.findViewById<View>(R.id.ll1).setOnClickListener(object : View.OnClickListener {
                                            override fun onClick(v: View) {
                                                JumpUtil().startmyActivity(context, bean.Index[start])
                                            }
                                        })
                                        view.findViewById<View>(R.id.ll2).setOnClickListener(object : View.OnClickListener {
                                            override fun onClick(v: View) {
                                                JumpUtil().startmyActivity(context, bean.Index[start + 7])
                                            }
                                        })
                                        tv_1!!.text = bean.Index[(i_ * 7) + 2]
                                        tv_2!!.text = bean.Index[((i_ + 1) * 7) + 2]
                                        if (bean.Index[(i_ * 7) + 3] != null) {
                                            sv_1!!.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[(i_ * 7) + 3]))
                                        } else {
                                            sv_1!!.setBackgroundResource(R.drawable.image_error)
                                        }
                                        if (bean.Index[((i_ + 1) * 7) + 3] != null) {
                                            sv_2!!.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[((i_ + 1) * 7) + 3]))
                                        } else {
                                            sv_2!!.setBackgroundResource(R.drawable.image_error)
                                        }
                                        i_ += 2

                                    } else {
                                        view = View.inflate(context, R.layout.along_item, null)
                                        val sv_1 = view.findViewById<SimpleDraweeView>(R.id.sv_1)
                                        val tv_1 = view.findViewById<TextView>(R.id.tv_name)
                                        tv_1.text = bean.Index[(i_ * 7) + 2]
                                        sv_1.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[(i_ * 7) + 3]))
                                        // This listener is set on the ll_add2 container rather
                                        // than on the inflated cell, so it replaces any listener
                                        // the container already had.
                                        holder.ll_add2.setOnClickListener(object : View.OnClickListener {
                                            override fun onClick(v: View) {
                                                JumpUtil().startmyActivity(context, bean.Index[start])
                                            }
                                        })
                                    }

                                } else if (((i_ + 1) * 6 + 3) > bean.Index.size) {
                                    view = View.inflate(context, R.layout.along_item, null)
                                    val sv_1 = view.findViewById<SimpleDraweeView>(R.id.sv_1)
                                    val tv_1 = view.findViewById<TextView>(R.id.tv_name)
                                    tv_1.text = bean.Index[(i_ * 7) + 2]
                                    sv_1.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[(i_ * 7) + 3]))
                                    holder.ll_add2.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            JumpUtil().startmyActivity(context, bean.Index[start])
                                        }
                                    })
                                } else {
                                    view = View.inflate(context, R.layout.two_item, null)
                                    find(view)
                                    view.findViewById<View>(R.id.ll1).setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            JumpUtil().startmyActivity(context, bean.Index[start])
                                        }
                                    })
                                    tv_1!!.text = bean.Index[(i_ * 7) + 2]
                                    if (bean.Index[(i_ * 7) + 3] != null) {
                                        sv_1!!.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[(i_ * 7) + 3]))
                                    } else {
                                        sv_1!!.setBackgroundResource(R.drawable.image_error)
                                    }
                                    // The second cell is filled only when the field count reaches
                                    // (i_ + 1) * 7. For example, at i_ = 4 that is 35.
                                    if (((i_ + 1) * 7) <= bean.Index.size) {
                                        view.findViewById<View>(R.id.ll2).setOnClickListener(object : View.OnClickListener {
                                            override fun onClick(v: View) {
                                                JumpUtil().startmyActivity(context, bean.Index[start + 7])
                                            }
                                        })
                                        tv_2!!.text = bean.Index[((i_ + 1) * 7) + 2]
                                        if (bean.Index[((i_ + 1) * 7) + 3] != null) {
                                            sv_2!!.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[((i_ + 1) * 7) + 3]))
                                        } else {
                                            sv_2!!.setBackgroundResource(R.drawable.image_error)
                                        }
                                    }
                                }

                                println("==============" + i_)
                                // The step is two when two more indices fit, or when i_ + 2 is
                                // exactly one past s_size, and one otherwise. With 7 entries
                                // (s_size 6): i_ 4 fills entries 4 and 5 and steps to 6, then
                                // index 6 is drawn alone and i_ becomes 7, which ends the loop.
                                // With 6 entries, i_ goes from 4 to 6 after one pair.
                                if (s_size >= (i_ + 2) || (i_ + 2) - s_size == 1) {
                                    i_ += 2
                                } else {
                                    i_ += 1
                                }
                                println("==============" + i_)
                                holder.ll_add2.addView(view)
                            }

                            holder.tv_alonng.setText("收起")
                        }


                    }
                })
                // This fills the four cells of the grid view inflated at the start of this branch.
                // The listener above runs only on a later tap, so at this point the shared fields
                // still refer to this view.
                image4(bean)
                holder.ll_add1.addView(view)
            }
        }
    }

    /**
     * Fills the first two cells: names from fields 2 and 9 and images from fields 3 and 10. A null
     * image path sets the image_error background instead. Index needs at least 11 fields.
     */
    private fun image2(bean: HomeBottonEntity.BootonEntity) {
        tv_1!!.text = bean.Index.get(2)
        tv_2!!.text = bean.Index.get(9)
        if (bean.Index[3] != null) {
            sv_1!!.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[3]))
        } else {
            sv_1!!.setBackgroundResource(R.drawable.image_error)
        }
        if (bean.Index[10] != null) {
            sv_2!!.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[10]))
        } else {
            sv_2!!.setBackgroundResource(R.drawable.image_error)
        }
    }

    /**
     * Extends image2 to four cells, adding the names in fields 16 and 23 and the images in fields
     * 17 and 24. It relies on find having been called with a layout that contains tv_1 to tv_4 and
     * sv_1 to sv_4.
     */
    private fun image4(bean: HomeBottonEntity.BootonEntity) {
        tv_1!!.text = bean.Index.get(2)
        tv_2!!.text = bean.Index.get(9)
        tv_3!!.text = bean.Index.get(16)
        tv_4!!.text = bean.Index.get(23)
        if (bean.Index[3] != null) {
            sv_1!!.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[3]))
        } else {
            sv_1!!.setBackgroundResource(R.drawable.image_error)
        }
        if (bean.Index[10] != null) {
            sv_2!!.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[10]))
        } else {
            sv_2!!.setBackgroundResource(R.drawable.image_error)
        }
        if (bean.Index[17] != null) {
            sv_3!!.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[17]))
        } else {
            sv_3!!.setBackgroundResource(R.drawable.image_error)
        }
        if (bean.Index[24] != null) {
            sv_4!!.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[24]))
        } else {
            sv_4!!.setBackgroundResource(R.drawable.image_error)
        }
    }

    /**
     * Adds the entry that starts at field 28 as a single cell: its name is field 30 and its image
     * is field 31. The tap listener goes on the whole ll_add2 container and opens field 28.
     */
    fun createitem(holder: EndViewHolder, bean: HomeBottonEntity.BootonEntity) {
        var view: View? = null
        view = View.inflate(context, R.layout.along_item, null)
        val tv = view.findViewById<SimpleDraweeView>(R.id.sv_1)
        val tv_1 = view.findViewById<TextView>(R.id.tv_name)
        tv_1.text = bean.Index.get(30)
        tv.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[31]))
        holder.ll_add2.addView(view)
        holder.ll_add2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                JumpUtil().startmyActivity(context, bean.Index[28])
            }
        })
    }

    /**
     * Adds a single cell to ll_add3 with the name from field 32 and the image from field 33. A tap
     * on the ll_add3 container opens field 30.
     */
    fun createitem3(holder: EndViewHolder, bean: HomeBottonEntity.BootonEntity) {
        var view: View? = null
        view = View.inflate(context, R.layout.along_item, null)
        val tv = view.findViewById<SimpleDraweeView>(R.id.sv_1)
        val tv_1 = view.findViewById<TextView>(R.id.tv_name)
        tv_1.text = bean.Index.get(32)
        tv.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[33]))
        holder.ll_add3.addView(view)
        holder.ll_add3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                JumpUtil().startmyActivity(context, bean.Index[30])
            }
        })
    }

    /**
     * Like createitem3, but it reads the name from field 38 and the image from field 39, and a tap
     * opens field 36.
     */
    fun createitem4(holder: EndViewHolder, bean: HomeBottonEntity.BootonEntity) {
        var view: View? = null
        view = View.inflate(context, R.layout.along_item, null)
        val tv = view.findViewById<SimpleDraweeView>(R.id.sv_1)
        val tv_1 = view.findViewById<TextView>(R.id.tv_name)
        tv_1.text = bean.Index.get(38)
        tv.setImageURI(Uri.parse(OkHttpUtils.ImageUrl + bean.Index[39]))
        holder.ll_add3.addView(view)
        holder.ll_add3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                JumpUtil().startmyActivity(context, bean.Index[36])
            }
        })
    }

    /**
     * Looks up all eight cell ids in the given layout and stores them in the shared fields. An id
     * absent from that layout leaves its field null, because findViewById returns null.
     */
    internal fun find(view: View) {
        tv_1 = view.findViewById(R.id.tv_1)
        tv_2 = view.findViewById(R.id.tv_2)
        tv_3 = view.findViewById(R.id.tv_3)
        tv_4 = view.findViewById(R.id.tv_4)
        sv_1 = view.findViewById(R.id.sv_1)
        sv_2 = view.findViewById(R.id.sv_2)
        sv_3 = view.findViewById(R.id.sv_3)
        sv_4 = view.findViewById(R.id.sv_4)

    }

    /**
     * Returns zero when list0 is null; otherwise it returns one row per list0 element.
     */
    override fun getItemCount(): Int {
        return if (items.list0 == null) 0 else items.list0.size
    }

    /**
     * Wires ll1 to ll4 to the jump targets in fields 0, 7, 14 and 21, one for each seven-field
     * entry. The null checks let the same method serve layouts that lack ll3 or ll4.
     */
    fun setonclick(view: View, bean: HomeBottonEntity.BootonEntity) {
        view.findViewById<View>(R.id.ll1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                JumpUtil().startmyActivity(context, bean.Index[0])
            }
        })
        view.findViewById<View>(R.id.ll2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                JumpUtil().startmyActivity(context, bean.Index[7])
            }
        })
        if (view.findViewById<View>(R.id.ll3) != null) {
            view.findViewById<View>(R.id.ll3).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    JumpUtil().startmyActivity(context, bean.Index[14])
                }
            })
        }
        if (view.findViewById<View>(R.id.ll4) != null) {
            view.findViewById<View>(R.id.ll4).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    JumpUtil().startmyActivity(context, bean.Index[21])
                }
            })
        }


    }
}
