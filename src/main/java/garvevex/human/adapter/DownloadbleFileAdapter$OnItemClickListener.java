package garvevex.human.adapter;

import garvevex.human.api.response.specialreponseobjects.MtFile;

/**
 * Row callbacks. The two more-operation methods follow the order of the more_operation menu
 * entries.
 */
public interface DownloadbleFileAdapter$OnItemClickListener {
    void onDownloadClick(int position, MtFile file);

    void onMoreOperationOne(MtFile file);

    void onMoreOperationTwo(MtFile file);
}
